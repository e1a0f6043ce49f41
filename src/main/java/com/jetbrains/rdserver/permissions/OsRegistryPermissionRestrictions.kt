package com.jetbrains.rdserver.permissions

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.OsRegistryConfigProvider
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel

object OsRegistryPermissionRestrictions {
    // Encoded string table; each chunk is XOR-decoded here, the final decoding happens in decryptString
    private val stringTable: Array<String?> = run {
        val table = arrayOfNulls<String>(12)
        var count = 0
        var blob = "2LK\u007f\u0013a32LK\u007f\u0013"
        var chunkLength = 12
        var chunkKey = 4
        var lastBlob = false
        var offset = -1
        while (true) {
            offset++
            val chars = blob.substring(offset, offset + chunkLength).toCharArray()
            var j = 0
            do {
                val mask = when (j % 7) {
                    0 -> 27
                    1 -> 101
                    2 -> 98
                    3 -> 86
                    4 -> 58
                    5 -> 72
                    else -> 26
                }
                chars[j] = (chars[j].code xor (chunkKey xor mask)).toChar()
                j++
            } while (j < chars.size)
            table[count++] = String(chars).intern()
            offset += chunkLength
            if (offset < blob.length) {
                chunkLength = blob[offset].code
                continue
            }
            if (lastBlob) {
                break
            }
            blob = "4JMy\u0015g54JMy\u0015g54JMy\u0015g54JMy\u0015\u00014\u00014\u000f+\u0096\u00b2\u00a7\u000b\u00e0\u0092\u00f5\u00e3\u00b8\u0010\u001bF\u0087v(\u001d\u00d7E\u0009DC\u00carP\u00cf\u00f5\u00e3\u0014\u001fh\u00ba?\u00aeD\u00b9C\u0095\u00cd\u00ddJ\u0082x; +\u000c\u001c\u000a\u0006\u008a\u00a8\u00b1\u00fe}\u00d6\u000f]\u00f9\u00c6\u00ed\u0090\u00c7O\u00c1\\\u00f3\u0097\u001f\u009c\u00d9\u000c\u000c2\u00f6+\u000c-\u00fb\u00f8T\u00a6\u000fMG\u000a\u000d\u00b5\u00ccd\u00d1\u00f6g\u00e1I-\u0011\u0097\u00ac\u009fG\u00bb\u0092*k\u00fa\u00bb\u0009\u00b6i>]ow\u00014\u000au\u00a7\u00a2\u00ab\u00df\u0015-\u00dev\u0098"
            chunkLength = 26
            chunkKey = 2
            lastBlob = true
            offset = -1
        }
        table
    }

    private val stringCache = arrayOfNulls<String>(12)

    private val logger = Logger.getInstance(OsRegistryPermissionRestrictions::class.java)

    private val osRegistryConfigProvider =
        OsRegistryConfigProvider(decryptString(30647524, 30649392, 95124966315915L.toInt()))

    fun maximumTerminalAccessLevel(): TerminalAccessLevel {
        val seed = 35769034433545L.toInt()
        val setting = osRegistryConfigProvider[decryptString(546789227, 546780787, seed)] ?: return TerminalAccessLevel.FullAccess
        return calculateMaximumLevel(
            settingValue = setting.value,
            levels = TerminalAccessLevel.values().filterNot {
                it == TerminalAccessLevel.Request
            }.toTypedArray()
        ) ?: TerminalAccessLevel.FullAccess
    }

    fun maximumFileAccessLevel(): FileAccessLevel {
        val seed = 130423733370472L.toInt()
        val setting = osRegistryConfigProvider[decryptString(-1538519797, -1538498864, seed)] ?: return FileAccessLevel.FullAccess
        return calculateMaximumLevel(
            settingValue = setting.value,
            levels = FileAccessLevel.values()
        ) ?: FileAccessLevel.FullAccess
    }

    fun maximumRunAccessLevel(): RunAccessLevel {
        val seed = 79294840854840L.toInt()
        val setting = osRegistryConfigProvider[decryptString(1154640468, 1154640591, seed)] ?: return RunAccessLevel.FullAccess
        return calculateMaximumLevel(setting.value, RunAccessLevel.values()) ?: RunAccessLevel.FullAccess
    }

    fun maximumToolWindowAccessLevel(): ToolWindowAccessLevel {
        val seed = 43948197497260L.toInt()
        val setting = osRegistryConfigProvider[decryptString(2092137153, -2092124183, seed)] ?: return ToolWindowAccessLevel.FullAccess
        return calculateMaximumLevel(setting.value, ToolWindowAccessLevel.values()) ?: ToolWindowAccessLevel.FullAccess
    }

    fun maximumAllowedPermissionsModel(): PermissionModel =
        PermissionModel.create(
            emptyList(),
            maximumFileAccessLevel(),
            maximumTerminalAccessLevel(),
            maximumRunAccessLevel(),
            maximumToolWindowAccessLevel()
        )

    fun <T> calculateMaximumLevel(settingValue: String, levels: Array<T>): T? where T: Enum<*>, T: AccessLevelMarker {
        val seed = 2057876891958L.toInt()
        val value = settingValue.lowercase().let { str -> levels.map { it.name.lowercase() to it }.find { it.first == str } }?.second
        return if (value == null) {
            logger.warn(decryptString(587553366, -587553884, seed) + settingValue + decryptString(587553367, -587562424, seed) + levels.map { it.name })
            null
        } else {
            value
        }
    }

    private fun decryptString(index: Int, salt: Int, seed: Int): String {
        val slot = (index xor seed xor 0x3364) and 0xffff
        val cached = stringCache[slot]
        if (cached != null) {
            return cached
        }
        val chars = stringTable[slot]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
            0 -> 148; 1 -> 106; 2 -> 144; 3 -> 11; 4 -> 91; 5 -> 211; 6 -> 52; 7 -> 161
            8 -> 34; 9 -> 189; 10 -> 222; 11 -> 132; 12 -> 171; 13 -> 84; 14 -> 69; 15 -> 138
            16 -> 31; 17 -> 54; 18 -> 80; 19 -> 47; 20 -> 130; 21 -> 19; 22 -> 111; 23 -> 188
            24 -> 83; 25 -> 23; 26 -> 103; 27 -> 156; 28 -> 6; 29 -> 44; 30 -> 37; 31 -> 39
            32 -> 51; 33 -> 56; 34 -> 135; 35 -> 217; 36 -> 235; 37 -> 243; 38 -> 197; 39 -> 25
            40 -> 12; 41 -> 73; 42 -> 3; 43 -> 110; 44 -> 42; 45 -> 232; 46 -> 255; 47 -> 113
            48 -> 101; 49 -> 107; 50 -> 43; 51 -> 184; 52 -> 136; 53 -> 152; 54 -> 2; 55 -> 182
            56 -> 231; 57 -> 93; 58 -> 238; 59 -> 121; 60 -> 72; 61 -> 40; 62 -> 88; 63 -> 116
            64 -> 212; 65 -> 219; 66 -> 229; 67 -> 160; 68 -> 85; 69 -> 124; 70 -> 239; 71 -> 102
            72 -> 100; 73 -> 249; 74 -> 70; 75 -> 216; 76 -> 33; 77 -> 168; 78 -> 233; 79 -> 139
            80 -> 250; 81 -> 36; 82 -> 191; 83 -> 38; 84 -> 28; 85 -> 24; 86 -> 145; 87 -> 129
            88 -> 78; 89 -> 209; 90 -> 75; 91 -> 64; 92 -> 63; 93 -> 125; 94 -> 0; 95 -> 203
            96 -> 131; 97 -> 162; 98 -> 114; 99 -> 185; 100 -> 206; 101 -> 251; 102 -> 214; 103 -> 117
            104 -> 242; 105 -> 99; 106 -> 68; 107 -> 57; 108 -> 140; 109 -> 187; 110 -> 175; 111 -> 248
            112 -> 241; 113 -> 22; 114 -> 98; 115 -> 94; 116 -> 74; 117 -> 4; 118 -> 133; 119 -> 58
            120 -> 10; 121 -> 163; 122 -> 244; 123 -> 199; 124 -> 227; 125 -> 67; 126 -> 254; 127 -> 180
            128 -> 177; 129 -> 202; 130 -> 237; 131 -> 213; 132 -> 15; 133 -> 204; 134 -> 200; 135 -> 253
            136 -> 115; 137 -> 221; 138 -> 35; 139 -> 157; 140 -> 236; 141 -> 65; 142 -> 86; 143 -> 170
            144 -> 225; 145 -> 169; 146 -> 9; 147 -> 198; 148 -> 120; 149 -> 137; 150 -> 79; 151 -> 49
            152 -> 172; 153 -> 147; 154 -> 30; 155 -> 215; 156 -> 32; 157 -> 183; 158 -> 192; 159 -> 20
            160 -> 226; 161 -> 48; 162 -> 194; 163 -> 153; 164 -> 96; 165 -> 247; 166 -> 55; 167 -> 5
            168 -> 71; 169 -> 178; 170 -> 240; 171 -> 190; 172 -> 27; 173 -> 127; 174 -> 45; 175 -> 176
            176 -> 118; 177 -> 195; 178 -> 126; 179 -> 104; 180 -> 109; 181 -> 245; 182 -> 29; 183 -> 14
            184 -> 17; 185 -> 165; 186 -> 18; 187 -> 252; 188 -> 246; 189 -> 61; 190 -> 143; 191 -> 122
            192 -> 151; 193 -> 119; 194 -> 166; 195 -> 146; 196 -> 179; 197 -> 81; 198 -> 87; 199 -> 149
            200 -> 142; 201 -> 76; 202 -> 174; 203 -> 62; 204 -> 228; 205 -> 220; 206 -> 230; 207 -> 1
            208 -> 8; 209 -> 7; 210 -> 108; 211 -> 201; 212 -> 66; 213 -> 53; 214 -> 210; 215 -> 164
            216 -> 26; 217 -> 158; 218 -> 141; 219 -> 173; 220 -> 196; 221 -> 50; 222 -> 167; 223 -> 13
            224 -> 181; 225 -> 193; 226 -> 223; 227 -> 90; 228 -> 112; 229 -> 207; 230 -> 105; 231 -> 21
            232 -> 154; 233 -> 123; 234 -> 224; 235 -> 134; 236 -> 59; 237 -> 155; 238 -> 150; 239 -> 95
            240 -> 82; 241 -> 89; 242 -> 186; 243 -> 46; 244 -> 77; 245 -> 41; 246 -> 218; 247 -> 208
            248 -> 128; 249 -> 92; 250 -> 159; 251 -> 16; 252 -> 234; 253 -> 97; 254 -> 60
            else -> 205
        }
        val mixed = salt xor seed
        var even = (mixed and 0xff) - shift
        if (even < 0) {
            even += 256
        }
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) {
            odd += 256
        }
        for (j in chars.indices) {
            if (j % 2 == 0) {
                chars[j] = (chars[j].code xor even).toChar()
                even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
            } else {
                chars[j] = (chars[j].code xor odd).toChar()
                odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
            }
        }
        val decoded = String(chars).intern()
        stringCache[slot] = decoded
        return decoded
    }
}
