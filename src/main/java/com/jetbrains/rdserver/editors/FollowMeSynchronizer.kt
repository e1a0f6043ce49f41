package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.rd.ide.document.isLocalFile
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.info
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.followMe.FollowMeManager

class FollowMeSynchronizer(private val lifetime: Lifetime, private val who: ClientId, private val whom: ClientId, private val project: Project) : FileEditorManagerListener {

  private val synchronizedEditors = HashMap<Editor, EditorToEditorSynchronizer>()

  private val logger = getLogger("${decryptString(1674288180 - 12886, -1674288180 - -9582, 113169767558987L.toInt())}$who${decryptString(1674288180 - 12885, 1674288180 - 34386, 113169767558987L.toInt())}$whom")


  init {
    ClientId.withClientId(whom) {
      FileEditorManager.getInstance(project).selectedTextEditor as? EditorImpl
    }?.let { syncFollower(it) }
  }

  @Suppress("DEPRECATION")
  fun dump(): String = buildString {
    val seed = 67467750144464L.toInt()
    appendln(decryptString(-1891077960 - 29025, 1891077960 + 57093, seed))
    appendln("${decryptString(-1891077960 - 29023, 1891077960 + 44404, seed)}$who")
    appendln("${decryptString(-1891077960 - 29021, 1891077960 + 52192, seed)}$whom")
    appendln("${decryptString(-1891077960 - 29022, 1891077960 + 42725, seed)}${lifetime.isAlive}")
    appendln(decryptString(-1891077960 - 29019, 1891077960 + 31324, seed))
    synchronizedEditors.forEach { (_, synchronizer) ->
      appendln(synchronizer.dump())
    }
  }

  val openedSyncListener: FileOpenedSyncListener = object : FileOpenedSyncListener {
    override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {
      val follower = editorsWithProviders.firstOrNull { it.fileEditor.file == file }?.fileEditor
      if (followerBreaksFollowing(follower)) return
      if (ClientId.current != whom) return
      (follower as? TextEditor)?.let {  (it.editor as? EditorImpl) }?.let { syncFollower(it) }
    }
  }

  private fun syncFollower(leadEditor: EditorImpl) {
    val newEditorImpl = ClientId.withClientId(who) {
      val file = FileDocumentManager.getInstance().getFile(leadEditor.document) ?: return
      if (shouldIgnore(file, leadEditor)) return

      val newEditor = FileEditorManager.getInstance(project).openFile(file, true).firstOrNull() as? TextEditor
      newEditor?.editor as? EditorImpl
    }
    if (synchronizedEditors.containsKey(leadEditor)) return
    if (newEditorImpl == null) return
    val leadEditorLifetime = lifetime.intersect(leadEditor.disposable.createLifetime())
    val editorsLifetime = leadEditorLifetime.intersect(newEditorImpl.disposable.createLifetime())
    val synchronizer = EditorToEditorSynchronizer(leadEditor, newEditorImpl, editorsLifetime)
    synchronizer.install()
    synchronizedEditors[leadEditor] = synchronizer

    editorsLifetime.onTerminationIfAlive {
      synchronizedEditors.remove(leadEditor)
    }
  }

  private fun shouldIgnore(leadFile: VirtualFile, leadEditor: EditorImpl): Boolean {
    if (leadFile is LightVirtualFile) return true
    if (ClientId.isCurrentlyUnderLocalId()) return false
    val synchronizer = BackendDocumentHost.getInstance(project).tryGetSynchronizer(leadEditor.document) ?: return false
    if (!synchronizer.documentId.isLocalFile) return true
    return false
  }

  override fun selectionChanged(event: FileEditorManagerEvent) {
    val editor = (event.newEditor as? TextEditor)?.editor as? EditorImpl ?: return
    if (followerBreaksFollowing(event.newEditor)) return
    if (ClientId.current != whom) return
    syncFollower(editor)
  }

  /**
   * Unregisters the follower as soon as he starts editing files that don't match that of the leader
   */
  private fun followerBreaksFollowing(fileEditor: FileEditor?) : Boolean {
    if (ClientId.current != who) return false
    if (FollowMeManager.getInstance(project).isFullSyncBetween(who, whom)) return false
    val followerFile = fileEditor?.file
    val leaderEditor = ClientId.withClientId(whom) {
      FileEditorManager.getInstance(project).selectedEditor
    }
    val leaderFile = leaderEditor?.file
    if (leaderFile == followerFile) return false
    // if the selected file was the one already selected for leader, no action needed
    val seed = 53764932115466L.toInt()
    logger.info { "${decryptString(531488850 + 14903, -531488850 - 33146, seed)}$fileEditor${decryptString(531488850 + 14902, -531488850 - 26393, seed)}$leaderEditor" }
    logger.info { "${decryptString(531488850 + 14909, -531488850 - 10054, seed)}$who${decryptString(531488850 + 14908, 531488850 + 36871, seed)}$whom" }
    FollowMeManager.getInstance(project).unregisterFollower(who)
    return true
  }

  private companion object {
    // Packed string table: unpacked once at class load, each entry decoded on first use
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(30).also { table ->
      val count = unpackStrings("%mO\u000f\u0001%\u0018%", 8, 103, table, 0)
      unpackStrings("\u001bSq1?\u001b&\u001bSq1?\u001b&\u001bSq1?\u001b&\u001bSq1?\u001b&\u0001\u001b\u0001\u001b\u0016yoW\u00d0\u00fd99+\u008fOuE\u00d0\u009c\u00e0\u00dem\u00d1\u0015\u00c8\u0018\u00f5\u0009x'\u00de\u00f1\u00ac\u0005J\u00a1\u00ef\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0001\u001b\u0019)\u0099\u0004\u00a5\u00b6JYW\u00ba\u00e6c\u00ae0\u00d3\u00a5\u0011\u00c3\u00d6s\u0005&\u00b9G\u00e6\u00e1\u00185!p\u0007\u009et[\u00c38}\u0091\u0093\u00c6\u00bb\u0085@\u00b02\u00da\u00a4v\u0010\u009b\u00fc\u0009\u00b1RNw\u00de\u00cdu\u00a2X\u0013WJ;\u0019\u0010\u00dd\u00c4\u00aeA\u00b6\u0012\u0015\u00bc-\u00894=\u00a4\u0087\u0015\u0006a\u00b8\u0011\u0000\u0001\u0086,x\u00af\u008bY\u000f\u001f\u001b\u00ae\u0012\u00df\u00fa\u0009\u00e5\u0001\u001b\u0007\u00d8C\u0099\u00f7\\\u0014`\u0001\u001b\u0008\u00d1)\u00b8\u00bax\u00ea\u00feM\u0012\u0092>\u00cbYg\u00bf{\u00a7\u00e7O\u00cf\u00d8\u0004v\u00e7\u00f0\u00e4\$\u0017\u0001\u00c7\u00a6v>NED\u00bd@\u008fHe\u0011\u00b5\u00b0le\u00882\u00d0G\u0003\u0001\u001b", 28, 89, table, count)
    }
    private val decodedStrings = arrayOfNulls<String>(30)

    private fun unpackStrings(blob: String, firstLength: Int, base: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (base xor unpackKey(j % 7))).toChar()
        }
        into[count++] = String(chars).intern()
        pos += length
        if (pos >= blob.length) return count
        // each following entry is prefixed by its length
        length = blob[pos].code
        pos++
      }
    }

    private fun unpackKey(position: Int): Int = when (position) {
      0 -> 111; 1 -> 39; 2 -> 5; 3 -> 69; 4 -> 75; 5 -> 111
      else -> 82
    }

    private fun decryptString(index: Int, salt: Int, seed: Int): String {
      val slot = (index xor seed xor 0x691) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val offset = keyOffset(chars[0].code and 0xff)
      val mixed = salt xor seed
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      return String(chars).intern().also { decodedStrings[slot] = it }
    }

    private fun keyOffset(first: Int): Int = when (first) {
      0 -> 62; 1 -> 236; 2 -> 35; 3 -> 124; 4 -> 178; 5 -> 140; 6 -> 27; 7 -> 225
      8 -> 71; 9 -> 120; 10 -> 176; 11 -> 177; 12 -> 251; 13 -> 97; 14 -> 98; 15 -> 189
      16 -> 9; 17 -> 85; 18 -> 109; 19 -> 157; 20 -> 201; 21 -> 77; 22 -> 127; 23 -> 113
      24 -> 216; 25 -> 115; 26 -> 135; 27 -> 156; 28 -> 112; 29 -> 138; 30 -> 6; 31 -> 243
      32 -> 195; 33 -> 117; 34 -> 204; 35 -> 164; 36 -> 198; 37 -> 203; 38 -> 141; 39 -> 61
      40 -> 86; 41 -> 25; 42 -> 199; 43 -> 220; 44 -> 146; 45 -> 248; 46 -> 0; 47 -> 45
      48 -> 39; 49 -> 183; 50 -> 254; 51 -> 215; 52 -> 90; 53 -> 128; 54 -> 40; 55 -> 87
      56 -> 7; 57 -> 228; 58 -> 229; 59 -> 55; 60 -> 31; 61 -> 108; 62 -> 179; 63 -> 134
      64 -> 154; 65 -> 231; 66 -> 170; 67 -> 130; 68 -> 49; 69 -> 126; 70 -> 153; 71 -> 219
      72 -> 47; 73 -> 75; 74 -> 69; 75 -> 244; 76 -> 227; 77 -> 63; 78 -> 59; 79 -> 104
      80 -> 22; 81 -> 101; 82 -> 167; 83 -> 65; 84 -> 208; 85 -> 82; 86 -> 212; 87 -> 28
      88 -> 37; 89 -> 23; 90 -> 233; 91 -> 143; 92 -> 94; 93 -> 192; 94 -> 194; 95 -> 185
      96 -> 14; 97 -> 18; 98 -> 242; 99 -> 46; 100 -> 20; 101 -> 235; 102 -> 64; 103 -> 3
      104 -> 149; 105 -> 93; 106 -> 159; 107 -> 44; 108 -> 57; 109 -> 150; 110 -> 217; 111 -> 70
      112 -> 230; 113 -> 214; 114 -> 12; 115 -> 53; 116 -> 122; 117 -> 30; 118 -> 152; 119 -> 142
      120 -> 223; 121 -> 78; 122 -> 102; 123 -> 33; 124 -> 241; 125 -> 26; 126 -> 255; 127 -> 118
      128 -> 240; 129 -> 148; 130 -> 245; 131 -> 99; 132 -> 162; 133 -> 36; 134 -> 114; 135 -> 161
      136 -> 209; 137 -> 246; 138 -> 123; 139 -> 107; 140 -> 58; 141 -> 121; 142 -> 197; 143 -> 222
      144 -> 73; 145 -> 92; 146 -> 100; 147 -> 11; 148 -> 137; 149 -> 232; 150 -> 8; 151 -> 165
      152 -> 29; 153 -> 145; 154 -> 238; 155 -> 249; 156 -> 103; 157 -> 175; 158 -> 131; 159 -> 89
      160 -> 125; 161 -> 74; 162 -> 193; 163 -> 80; 164 -> 111; 165 -> 72; 166 -> 32; 167 -> 211
      168 -> 2; 169 -> 1; 170 -> 151; 171 -> 24; 172 -> 144; 173 -> 16; 174 -> 160; 175 -> 187
      176 -> 21; 177 -> 10; 178 -> 66; 179 -> 79; 180 -> 110; 181 -> 116; 182 -> 200; 183 -> 239
      184 -> 132; 185 -> 158; 186 -> 205; 187 -> 88; 188 -> 91; 189 -> 42; 190 -> 147; 191 -> 252
      192 -> 190; 193 -> 81; 194 -> 180; 195 -> 34; 196 -> 174; 197 -> 184; 198 -> 250; 199 -> 186
      200 -> 172; 201 -> 133; 202 -> 218; 203 -> 129; 204 -> 67; 205 -> 169; 206 -> 163; 207 -> 52
      208 -> 196; 209 -> 247; 210 -> 188; 211 -> 213; 212 -> 15; 213 -> 48; 214 -> 60; 215 -> 139
      216 -> 155; 217 -> 106; 218 -> 51; 219 -> 76; 220 -> 253; 221 -> 234; 222 -> 56; 223 -> 182
      224 -> 207; 225 -> 41; 226 -> 226; 227 -> 191; 228 -> 4; 229 -> 84; 230 -> 17; 231 -> 43
      232 -> 237; 233 -> 83; 234 -> 38; 235 -> 13; 236 -> 105; 237 -> 221; 238 -> 168; 239 -> 5
      240 -> 206; 241 -> 181; 242 -> 19; 243 -> 68; 244 -> 210; 245 -> 224; 246 -> 95; 247 -> 119
      248 -> 166; 249 -> 136; 250 -> 173; 251 -> 50; 252 -> 171; 253 -> 54; 254 -> 96
      else -> 202
    }
  }

}
