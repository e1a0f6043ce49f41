package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.control.following.CodeWithMeEditorMarkService
import com.jetbrains.rd.platform.codeWithMe.toolbar.createFollowAction
import com.jetbrains.rd.platform.codeWithMe.toolbar.createFullSyncAction
import com.jetbrains.rd.platform.codeWithMe.toolbar.createJumpToAction
import com.jetbrains.rd.platform.codeWithMe.toolbar.createStopFollowingAction
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.setValue

// keeps track of users list
abstract class UserManager(val project: Project) : LifetimedService() {
  protected val followersList = ViewableList<RdUserModel>()
  private val usersList = ViewableList<RdUserModel>()
  private val myConnectableUsersList = ViewableList<ConnectableUser>()

  protected val leadProperty = Property<RdUserModel?>(null)
  private val meProperty = Property<RdUserModel?>(null)
  protected val sessionEnabledProperty = Property(false)
  private val hasGuestsProperty = Property(false)

  val users: IViewableList<RdUserModel> = usersList
  val connectableUsers: IViewableList<ConnectableUser> get() = myConnectableUsersList
  val me: IPropertyView<RdUserModel?>  = meProperty
  val followers: IViewableList<RdUserModel> = followersList
  val lead: IPropertyView<RdUserModel?> = leadProperty
  var recentLead: IPropertyView<RdUserModel?> = Property(null)
  val sessionEnabled: IPropertyView<Boolean> = sessionEnabledProperty
  val hasGuests: IPropertyView<Boolean> = hasGuestsProperty

  open val cwmActionsAllowed: Boolean = true

  init {
    usersList.advise(serviceLifetime) { hasGuestsProperty.value = usersList.any { !it.isHost && !it.isMe } }
    usersList.flowInto(serviceLifetime, myConnectableUsersList, UserManagerClosure2)

    if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
      usersList.adviseOnce(serviceLifetime) {
        CodeWithMeEditorMarkService.getInstance(project)
      }
    }
  }

  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    if (user.isMe) {
      logger.debug(decodeString(1625136930 + 3861, 1625136930 - 5511, 35825947363489L.toInt()) + user.id +
                   decodeString(1625136930 + 3854, 1625136930 + 549, 35825947363489L.toInt()) + user.name)
      meProperty.setValue(lifetime, user)
    } else {
      logger.debug(decodeString(1625136930 + 3855, -1625136930 - -6935, 35825947363489L.toInt()) + user.id +
                   decodeString(1625136930 + 3856, 1625136930 + 16179, 35825947363489L.toInt()) + user.name)
      usersList.addUnique(lifetime, user)
    }
  }

  fun getConnectedUsers(): List<RdUserModel> {
    return connectableUsers.toList().filter { it.connected.value }.map { it.user }
  }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  fun stopFollowingOrSync() {
    val lead = lead.value
    if (lead != null && isFullSyncWith(lead)) {
      requestStopFollowing(lead)
    }
    stopFollowing()
  }

  abstract fun stopFollowing()

  abstract fun requestFollowing(user: RdUserModel, force: Boolean)

  abstract fun requestStopFollowing(user: RdUserModel)

  fun isFullSyncWith(user: RdUserModel): Boolean {
    return lead.value == user && followers.contains(user)
  }

  open fun createUserActions(user: RdUserModel): List<AnAction> {
    return listOf(
      createJumpToAction(this, user),
      createFollowAction(this, user),
      createStopFollowingAction(this, user),
      createFullSyncAction(this, user)
    )
  }

  fun hasRecentLead(users: IViewableList<RdUserModel>): Boolean {
    if (recentLead.value == null) return false
    val clientId: String? = recentLead.value?.clientIdValue
    val function = UserManagerHasRecentLeadClosure(clientId)
    return users.stream().anyMatch { function.invoke(it) }
  }


  fun getCWMActionName() : String =
    if (me.value?.let { it.isHost } == true) decodeString(2091746130 + 541, -2091746130 - 27362, 60247598031856L.toInt())
    else decodeString(2091746130 + 540, -2091746130 - 28458, 60247598031856L.toInt())

  companion object {
    fun getInstance(project: Project): UserManager {
      val serviceClass = UserManager::class.java
      return project.getService(serviceClass) ?: throw IllegalStateException(
        decodeCompanionString(-855362820 - 19117, 855362820 + 18587, 24239940015026L.toInt()) + serviceClass.name +
        decodeCompanionString(-855362820 - 19120, -855362820 - 30955, 24239940015026L.toInt()) + project +
        decodeCompanionString(-855362820 - 19119, -855362820 - 22419, 24239940015026L.toInt()) + serviceClass.classLoader
      )
    }

    private val logger = Logger.getInstance(UserManager::class.java)

    // Splits a packed blob into length-prefixed chunks, unmasks each chunk into the table and returns the next free slot
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, mask: (Int) -> Int, table: Array<String?>, start: Int): Int {
      var count = start
      var chunkLength = firstLength
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (key xor mask(index))).toChar()
        }
        table[count++] = String(chars).intern()
        position += chunkLength
        if (position >= blob.length) return count
        chunkLength = blob[position].code
      }
    }

    private fun outerMask(index: Int): Int = when (index % 7) {
      0 -> 120
      1 -> 1
      2 -> 36
      3 -> 13
      4 -> 98
      5 -> 18
      else -> 92
    }

    private fun companionMask(index: Int): Int = when (index % 7) {
      0 -> 51
      1 -> 9
      2 -> 120
      3 -> 2
      4 -> 114
      5 -> 106
      else -> 16
    }

    private val decodedStrings: Array<String?> = arrayOfNulls<String>(14).also { table ->
      val count = unpackStrings("-TqX7G\u0009", 7, 120, { outerMask(it) }, table, 0)
      unpackStrings("\u0003z_v\u0019\u0001\u0003\u0012\u00d6\u008e\u00a9\u00db\u000e\u000f\u00ed\u00bf\u009b8J\u00d1>E\u00a9\u00aa\u00c2\u009d\u0006\u00c7u\u000a\u00d1\u0013\u00e8\u0015|V\u00f2\u00d3\u0099h7\u00ea\u00abJ<\u0003\u00d0d\u0010\u00c2F!\u00a6K!\u00068a\u00f5S\u00ec\u00b8\u0001\u0003\u0001\u0003\u0001\u0003\u0016s\u00d4\u00bf\u00de\u0006\u00c6\u00ba0\u00d3\u00e7\u00d9T\u00e2,\u000d\u009d\u008c\u001f\u00f6\u00aa\u00c7\u00d9\u0017\u0099n\u00e2\u0086\u00b75\u00d2\u00bd\u0002\u0092\u00a7:\u0009=\u00adF\u000c\u00e3\u00e6N6\u00fa\u00fa\u0001\u0003\u0001\u0003", 5, 86, { outerMask(it) }, table, count)
    }
    private val decodedCache = arrayOfNulls<String>(14)

    // Unmasks an entry of the string table on first use and caches it
    private fun decodeString(slotSalt: Int, seedSalt: Int, key: Int): String {
      val slot: Int = slotSalt xor key xor 0x6695 and 0xFFFF
      if (decodedCache[slot] == null) {
        val chars: CharArray = decodedStrings[slot]!!.toCharArray()
        val shift: Int
        shift = when (chars[0].code and 0xFF) {
          0 -> 224
          1 -> 102
          2 -> 32
          3 -> 36
          4 -> 91
          5 -> 173
          6 -> 184
          7 -> 227
          8 -> 142
          9 -> 76
          10 -> 148
          11 -> 18
          12 -> 122
          13 -> 176
          14 -> 151
          15 -> 26
          16 -> 225
          17 -> 212
          18 -> 33
          19 -> 6
          20 -> 168
          21 -> 124
          22 -> 190
          23 -> 147
          24 -> 188
          25 -> 111
          26 -> 35
          27 -> 233
          28 -> 98
          29 -> 38
          30 -> 20
          31 -> 221
          32 -> 56
          33 -> 4
          34 -> 75
          35 -> 21
          36 -> 55
          37 -> 62
          38 -> 78
          39 -> 138
          40 -> 15
          41 -> 228
          42 -> 120
          43 -> 110
          44 -> 132
          45 -> 118
          46 -> 12
          47 -> 100
          48 -> 3
          49 -> 43
          50 -> 216
          51 -> 49
          52 -> 166
          53 -> 59
          54 -> 88
          55 -> 119
          56 -> 217
          57 -> 9
          58 -> 47
          59 -> 245
          60 -> 44
          61 -> 51
          62 -> 178
          63 -> 115
          64 -> 169
          65 -> 14
          66 -> 191
          67 -> 5
          68 -> 106
          69 -> 195
          70 -> 46
          71 -> 105
          72 -> 19
          73 -> 42
          74 -> 7
          75 -> 40
          76 -> 154
          77 -> 134
          78 -> 139
          79 -> 215
          80 -> 114
          81 -> 192
          82 -> 63
          83 -> 121
          84 -> 155
          85 -> 101
          86 -> 163
          87 -> 207
          88 -> 1
          89 -> 205
          90 -> 165
          91 -> 172
          92 -> 239
          93 -> 30
          94 -> 198
          95 -> 72
          96 -> 196
          97 -> 97
          98 -> 61
          99 -> 210
          100 -> 143
          101 -> 214
          102 -> 162
          103 -> 222
          104 -> 219
          105 -> 189
          106 -> 185
          107 -> 84
          108 -> 140
          109 -> 201
          110 -> 161
          111 -> 248
          112 -> 157
          113 -> 108
          114 -> 99
          115 -> 153
          116 -> 39
          117 -> 251
          118 -> 200
          119 -> 22
          120 -> 187
          121 -> 182
          122 -> 144
          123 -> 240
          124 -> 238
          125 -> 183
          126 -> 177
          127 -> 17
          128 -> 53
          129 -> 211
          130 -> 231
          131 -> 152
          132 -> 81
          133 -> 234
          134 -> 126
          135 -> 226
          136 -> 86
          137 -> 194
          138 -> 27
          139 -> 159
          140 -> 109
          141 -> 202
          142 -> 250
          143 -> 180
          144 -> 149
          145 -> 95
          146 -> 13
          147 -> 57
          148 -> 64
          149 -> 10
          150 -> 60
          151 -> 186
          152 -> 94
          153 -> 83
          154 -> 34
          155 -> 171
          156 -> 8
          157 -> 204
          158 -> 213
          159 -> 23
          160 -> 203
          161 -> 131
          162 -> 158
          163 -> 254
          164 -> 50
          165 -> 208
          166 -> 218
          167 -> 54
          168 -> 164
          169 -> 242
          170 -> 45
          171 -> 156
          172 -> 249
          173 -> 65
          174 -> 160
          175 -> 223
          176 -> 113
          177 -> 206
          178 -> 93
          179 -> 116
          180 -> 2
          181 -> 209
          182 -> 244
          183 -> 128
          184 -> 125
          185 -> 25
          186 -> 90
          187 -> 247
          188 -> 237
          189 -> 127
          190 -> 136
          191 -> 117
          192 -> 145
          193 -> 85
          194 -> 58
          195 -> 79
          196 -> 71
          197 -> 0
          198 -> 170
          199 -> 70
          200 -> 129
          201 -> 123
          202 -> 24
          203 -> 146
          204 -> 241
          205 -> 37
          206 -> 174
          207 -> 73
          208 -> 96
          209 -> 137
          210 -> 28
          211 -> 232
          212 -> 253
          213 -> 199
          214 -> 220
          215 -> 252
          216 -> 69
          217 -> 141
          218 -> 112
          219 -> 229
          220 -> 255
          221 -> 175
          222 -> 150
          223 -> 92
          224 -> 66
          225 -> 67
          226 -> 87
          227 -> 82
          228 -> 103
          229 -> 52
          230 -> 193
          231 -> 130
          232 -> 167
          233 -> 29
          234 -> 16
          235 -> 179
          236 -> 246
          237 -> 31
          238 -> 89
          239 -> 197
          240 -> 235
          241 -> 230
          242 -> 104
          243 -> 68
          244 -> 41
          245 -> 74
          246 -> 80
          247 -> 236
          248 -> 133
          249 -> 135
          250 -> 243
          251 -> 48
          252 -> 181
          253 -> 77
          254 -> 11
          else -> 107
        }
        val seed: Int = seedSalt xor key
        var evenKey = (seed and 0xFF) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((seed and 0xFFFF) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          val c: Char = chars[position]
          if (position % 2 == 0) {
            chars[position] = (c.code xor evenKey).toChar()
            evenKey = (evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code and 0xFF
          } else {
            chars[position] = (c.code xor oddKey).toChar()
            oddKey = (oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code and 0xFF
          }
        }
        decodedCache[slot] = String(chars).intern()
      }
      return decodedCache[slot]!!
    }

    private val companionStrings: Array<String?> = arrayOfNulls<String>(4).also { table ->
      val count = unpackStrings("hR#Y)1K\u0014U\u00b2I\u00ee \u0098@I\u00f6Ke/\u00a5B\u001dDP\u00c8\u00ee\u00a4", 7, 118, { companionMask(it) }, table, 0)
      unpackStrings("B\u00b7p\u00dd\u000eq.\u001b\u00cb\u001c\u00ad\u008f\u00d6\u00e4(5<zA", 4, 96, { companionMask(it) }, table, count)
    }
    private val companionCache = arrayOfNulls<String>(4)

    // Unmasks an entry of the companion's string table on first use and caches it
    private fun decodeCompanionString(slotSalt: Int, seedSalt: Int, key: Int): String {
      val slot: Int = slotSalt xor key xor 0x7BFC and 0xFFFF
      if (companionCache[slot] == null) {
        val chars: CharArray = companionStrings[slot]!!.toCharArray()
        val shift: Int
        shift = when (chars[0].code and 0xFF) {
          0 -> 189
          1 -> 195
          2 -> 60
          3 -> 50
          4 -> 99
          5 -> 137
          6 -> 183
          7 -> 39
          8 -> 3
          9 -> 204
          10 -> 92
          11 -> 143
          12 -> 228
          13 -> 53
          14 -> 246
          15 -> 112
          16 -> 218
          17 -> 114
          18 -> 142
          19 -> 2
          20 -> 110
          21 -> 91
          22 -> 230
          23 -> 42
          24 -> 211
          25 -> 163
          26 -> 85
          27 -> 29
          28 -> 145
          29 -> 88
          30 -> 124
          31 -> 152
          32 -> 0
          33 -> 76
          34 -> 217
          35 -> 81
          36 -> 241
          37 -> 43
          38 -> 54
          39 -> 48
          40 -> 212
          41 -> 190
          42 -> 113
          43 -> 41
          44 -> 24
          45 -> 37
          46 -> 18
          47 -> 5
          48 -> 106
          49 -> 19
          50 -> 12
          51 -> 4
          52 -> 80
          53 -> 9
          54 -> 10
          55 -> 188
          56 -> 84
          57 -> 44
          58 -> 159
          59 -> 130
          60 -> 30
          61 -> 72
          62 -> 128
          63 -> 216
          64 -> 141
          65 -> 178
          66 -> 46
          67 -> 151
          68 -> 202
          69 -> 176
          70 -> 11
          71 -> 6
          72 -> 206
          73 -> 201
          74 -> 45
          75 -> 7
          76 -> 34
          77 -> 17
          78 -> 36
          79 -> 199
          80 -> 108
          81 -> 90
          82 -> 125
          83 -> 63
          84 -> 107
          85 -> 234
          86 -> 28
          87 -> 238
          88 -> 179
          89 -> 193
          90 -> 52
          91 -> 27
          92 -> 194
          93 -> 214
          94 -> 87
          95 -> 138
          96 -> 177
          97 -> 220
          98 -> 169
          99 -> 31
          100 -> 71
          101 -> 153
          102 -> 133
          103 -> 98
          104 -> 167
          105 -> 25
          106 -> 16
          107 -> 69
          108 -> 103
          109 -> 33
          110 -> 116
          111 -> 192
          112 -> 70
          113 -> 182
          114 -> 129
          115 -> 20
          116 -> 154
          117 -> 83
          118 -> 64
          119 -> 56
          120 -> 144
          121 -> 213
          122 -> 82
          123 -> 86
          124 -> 240
          125 -> 209
          126 -> 68
          127 -> 95
          128 -> 239
          129 -> 55
          130 -> 157
          131 -> 210
          132 -> 205
          133 -> 100
          134 -> 127
          135 -> 235
          136 -> 187
          137 -> 173
          138 -> 57
          139 -> 191
          140 -> 168
          141 -> 229
          142 -> 1
          143 -> 254
          144 -> 147
          145 -> 221
          146 -> 58
          147 -> 245
          148 -> 74
          149 -> 61
          150 -> 104
          151 -> 175
          152 -> 181
          153 -> 101
          154 -> 139
          155 -> 244
          156 -> 135
          157 -> 22
          158 -> 250
          159 -> 131
          160 -> 219
          161 -> 231
          162 -> 89
          163 -> 105
          164 -> 162
          165 -> 118
          166 -> 23
          167 -> 247
          168 -> 47
          169 -> 123
          170 -> 165
          171 -> 40
          172 -> 93
          173 -> 255
          174 -> 232
          175 -> 51
          176 -> 49
          177 -> 62
          178 -> 207
          179 -> 111
          180 -> 224
          181 -> 32
          182 -> 251
          183 -> 196
          184 -> 248
          185 -> 226
          186 -> 200
          187 -> 197
          188 -> 249
          189 -> 225
          190 -> 155
          191 -> 185
          192 -> 115
          193 -> 102
          194 -> 78
          195 -> 26
          196 -> 66
          197 -> 172
          198 -> 184
          199 -> 222
          200 -> 236
          201 -> 94
          202 -> 126
          203 -> 96
          204 -> 136
          205 -> 174
          206 -> 198
          207 -> 160
          208 -> 140
          209 -> 13
          210 -> 242
          211 -> 233
          212 -> 237
          213 -> 243
          214 -> 161
          215 -> 8
          216 -> 148
          217 -> 67
          218 -> 38
          219 -> 158
          220 -> 79
          221 -> 14
          222 -> 59
          223 -> 21
          224 -> 170
          225 -> 149
          226 -> 132
          227 -> 121
          228 -> 77
          229 -> 203
          230 -> 97
          231 -> 171
          232 -> 253
          233 -> 15
          234 -> 150
          235 -> 208
          236 -> 75
          237 -> 166
          238 -> 186
          239 -> 146
          240 -> 120
          241 -> 134
          242 -> 73
          243 -> 35
          244 -> 215
          245 -> 180
          246 -> 122
          247 -> 65
          248 -> 223
          249 -> 119
          250 -> 227
          251 -> 164
          252 -> 109
          253 -> 156
          254 -> 252
          else -> 117
        }
        val seed: Int = seedSalt xor key
        var evenKey = (seed and 0xFF) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((seed and 0xFFFF) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          val c: Char = chars[position]
          if (position % 2 == 0) {
            chars[position] = (c.code xor evenKey).toChar()
            evenKey = (evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code and 0xFF
          } else {
            chars[position] = (c.code xor oddKey).toChar()
            oddKey = (oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code and 0xFF
          }
        }
        companionCache[slot] = String(chars).intern()
      }
      return companionCache[slot]!!
    }
  }
}
