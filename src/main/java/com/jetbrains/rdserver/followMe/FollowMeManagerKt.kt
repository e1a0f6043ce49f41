package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableMap

fun <TKey, TSrc, TDst>
    ISource<IViewableMap.Event<TKey, TSrc>>.flowInto(
    lifetime: Lifetime,
    target: IMutableViewableMap<TKey, TDst>,
    tf: (TSrc) -> TDst
) = advise(lifetime) { evt ->
    // Skip events while the target is being modified to avoid feedback loops
    if (target.changing) return@advise
    when (evt) {
        is IViewableMap.Event.Add -> target.put(evt.key, tf(evt.newValue))
        is IViewableMap.Event.Update -> target.put(evt.key, tf(evt.newValue))
        is IViewableMap.Event.Remove -> target.remove(evt.key)
    }
}

fun ClientProjectSession.forEachFollower(task: (ClientProjectSession) -> Unit) {
    ClientFollowMeManager.getInstance(this).followerSessions.forEach { followerSession ->
        ClientId.withClientId(followerSession.clientId) { task(followerSession) }
    }
}

@Deprecated(
    "Use forEachFollowerExcludingFullSync",
    ReplaceWith("forEachFollowerExcludingFullSync", "com.jetbrains.rdserver.followMe.forEachFollowerExcludingFullSync")
)
fun ClientFollowMeManager.getFollowersExcludingFullSync(): List<ClientId> = followers.filterNot { isFullSyncWith(it) }

fun ClientProjectSession.forEachFollowerExcludingFullSync(task: (ClientProjectSession) -> Unit) {
    ClientFollowMeManager.getInstance(this).apply {
        followerSessions.forEach { followerSession ->
            if (!isFullSyncWith(followerSession)) {
                ClientId.withClientId(followerSession.clientId) { task(followerSession) }
            }
        }
    }
}

fun ClientFollowMeManager.isFullSyncWithAny(): Boolean = followers.any { isFullSyncWith(it) }
