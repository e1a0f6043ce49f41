package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rdserver.editors.FollowMeSynchronizer
import java.util.concurrent.ConcurrentHashMap

/**
 * Who follows whom in the project. While a follower is registered with its leader, a [FollowMeSynchronizer] opens the
 * leader's files in the follower's editors and keeps them where the leader's editors are.
 */
class FollowMeManager(private val project: Project) : LifetimedService() {
  private val leadersMap = ViewableMap<ClientId, ClientId>()
  private val synchronizers = ConcurrentHashMap<ClientId, FollowMeSynchronizer>()

  /** Each follower's leader. */
  val leaders: IViewableMap<ClientId, ClientId> get() = leadersMap

  init {
    // view runs follow for each entry with a lifetime that ends when the entry is removed or
    // replaced, or when the service ends. So replacing a follower's leader ends its old
    // synchronizer.
    leadersMap.view(serviceLifetime) { lifetime, who, whom -> follow(lifetime, who, whom) }
  }

  private fun follow(lifetime: Lifetime, who: ClientId, whom: ClientId) {
    logger.info("$who follows $whom")
    val synchronizer = FollowMeSynchronizer(lifetime, who, whom, project)
    // Both listeners are removed when the entry's lifetime ends.
    val disposable = lifetime.createNestedDisposable()
    FileEditorManager.getInstance(project).apply {
      addFileEditorManagerListener(synchronizer, disposable)
      addFileOpenedSyncListener(synchronizer.openedSyncListener, disposable)
    }
    // Keyed by follower, so each follower has one synchronizer at a time.
    synchronizers[who] = synchronizer
    lifetime.onTermination {
      // Removes the entry only if it still holds this synchronizer, so a newer one stored for the
      // same follower stays.
      synchronizers.remove(who, synchronizer)
      logger.info("$who stopped following $whom")
    }
  }

  /** The follower follows the leader from now on, instead of the one it followed. */
  fun registerFollower(who: ClientId, whom: ClientId) {
    // Throws IllegalArgumentException when a client would follow itself.
    require(who != whom) { "$who can't follow itself" }
    leadersMap[who] = whom
  }

  fun unregisterFollower(who: ClientId) {
    leadersMap.remove(who)
  }

  /** The client left: it follows no one and no one follows it. */
  fun unregisterClient(clientId: ClientId) {
    unregisterFollower(clientId)
    // filterValues copies the matching entries first, so the map isn't changed while it is being
    // read.
    leadersMap.filterValues { it == clientId }.keys.forEach { unregisterFollower(it) }
  }

  /** Each follows the other: each one's editors follow the other one's. */
  fun isFullSyncBetween(who: ClientId, whom: ClientId): Boolean = leadersMap[who] == whom && leadersMap[whom] == who

  /**
   * Joins each synchronizer's dump with no separator.
   */
  fun dump(): String = synchronizers.values.joinToString("") { it.dump() }

  companion object {
    private val logger = logger<FollowMeManager>()

    fun getInstance(project: Project): FollowMeManager = project.getService(FollowMeManager::class.java)
  }
}
