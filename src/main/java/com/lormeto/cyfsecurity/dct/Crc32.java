/*
 * Builds a 256-slot lookup table once, when the class is initialized, and uses it in a
 * byte-at-a-time, right-shifting CRC-style fold over a string's characters. Some slot values and
 * many slot indexes are computed from DctEncoding.hashSeed, so both the table contents and which
 * slots get written depend on that seed. The static initializer fills the array and publishes it;
 * crc32 only reads it. The class has no instance state, so callers use the static method directly.
 */
package com.lormeto.cyfsecurity.dct;

public class Crc32
{

    // Lookup table; several slots and values are derived from DctEncoding.hashSeed
    private static final long[] crcTable;

    /**
     * Runs once, on first use of this class, and reads DctEncoding.hashSeed at that moment; the
     * table is final, so a seed that changes later is never reflected here. An exception from any
     * index expression aborts class initialization, and later uses of the class then fail too.
     */
    static
    {
        // Slots that no assignment below resolves to keep Java's default of 0. If two index
        // expressions resolve to the same slot, the later assignment is the one that stays.
        long[] a = new long[256];
        a[0] = 3523407757L;
        a[1] = 2768625435L;
        a[2] = 1007455905L;
        a[3] = 1259060791L;

        // The index expressions use the seed as an int, so it is widened to long before this XOR.
        // The top 32 bits of the result are zero only when the widened seed has all of them set,
        // as a negative int does. Otherwise the stored value is a negative long. The same holds
        // for every 'hashSeed ^ 0xffffffff…L' value below.
        a[4] = DctEncoding.hashSeed ^ 0xffffffff20043d67L;
        a[5] = 2724731650L;
        a[6] = 996231864L;
        a[7] = 1281784366L;
        a[8] = 3705235391L;

        // This index takes the seed's top byte b and computes (b & 3) - (b & 0xfc) + 252, which
        // always lands in 0..255. For example, b = 5 gives 1 - 4 + 252 = 249.
        a[((DctEncoding.hashSeed >>> 24) & 0xff) + 252 - ((DctEncoding.hashSeed >>> 24) & 0xfc) * 2] = DctEncoding.hashSeed ^ 0xffffffff5eb541daL;
        // Masking the low byte with 0xff before XOR with a constant below 256 keeps the index in
        // 0..255 whatever the seed is. The same holds for each '>>> 8 & 0xff', '>>> 16 & 0xff' and
        // '>>> 24 & 0xff' form in this block.
        a[DctEncoding.hashSeed & 0xff ^ 0xf9] = 852952723L;
        // Precedence makes this ((hashSeed >>> 8) & 0xff) ^ 0x1d: shift first, then mask, then
        // XOR. Bits 8 to 15 of the seed choose the slot.
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x1d] = 1171273221L;
        a[12] = DctEncoding.hashSeed ^ 0xffffffff2edfb555L;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xf8] = 2897449776L;
        a[DctEncoding.hashSeed & 0xff ^ 0xfd] = DctEncoding.hashSeed ^ 0xffffffffc0d1d479L;
        a[15] = 1119744540L;
        a[16] = 3484811241L;

        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x7a] = 3098726271L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xe7] = 565944005L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x78] = DctEncoding.hashSeed ^ 0xffffffffa3d7b8a0L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 2] = 3369614320L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x7e] = 3219065702L;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xe3] = DctEncoding.hashSeed ^ 0xffffffffd3bd4c2fL;
        // With the constant written first, this is still 1 ^ ((hashSeed >>> 8) & 0xff), because ^
        // binds looser than >>> and &.
        a[1 ^ DctEncoding.hashSeed >>> 8 & 0xff] = DctEncoding.hashSeed ^ 0xffffffffa4ba7cb9L;
        a[24] = 3245242331L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xec] = DctEncoding.hashSeed ^ 0xffffffff430251beL;

        a[DctEncoding.hashSeed & 0xff ^ 0xe9] = 794826487L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0xd] = 1483155041L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0xa] = 3322131394L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x76] = 2969862996L;

        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x75] = 671994606L;
        a[31] = 1594548856L;
        a[32] = 3916222277L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x4a] = 2657877971L;

        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x49] = 123907689L;
        a[DctEncoding.hashSeed & 0xff ^ 0xd0] = 1885708031L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xd1] = 3993045852L;
        a[DctEncoding.hashSeed & 0xff ^ 0xd6] = 2567322570L;

        a[DctEncoding.hashSeed & 0xff ^ 0xd5] = 1010288L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x4c] = 1997036262L;
        a[DctEncoding.hashSeed & 0xff ^ 0xdb] = 3887548279L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x3f] = 2427484129L;

        a[DctEncoding.hashSeed & 0xff ^ 0xd9] = 163128923L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x40] = 2126386893L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xd9] = 3772416878L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x46] = 2547889144L;

        a[DctEncoding.hashSeed & 0xff ^ 0xdd] = 248832578L;
        a[DctEncoding.hashSeed & 0xff ^ 0xdc] = 2043925204L;
        a[48] = 4108050209L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x5a] = 2212294583L;

        a[DctEncoding.hashSeed & 0xff ^ 0xc1] = 450215437L;
        a[DctEncoding.hashSeed & 0xff ^ 0xc0] = 1842515611L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x22] = 4088798008L;
        a[DctEncoding.hashSeed & 0xff ^ 0xc6] = DctEncoding.hashSeed ^ 0xffffffff71da3d5dL;

        a[DctEncoding.hashSeed & 0xff ^ 0xc5] = 498629140L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x21] = DctEncoding.hashSeed ^ 0xffffffff9fd45c71L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xcd] = 4194326291L;
        a[DctEncoding.hashSeed & 0xff ^ 0xca] = 2366072709L;

        a[DctEncoding.hashSeed & 0xff ^ 0xc9] = 336475711L;
        a[DctEncoding.hashSeed & 0xff ^ 0xc8] = 1661535913L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x57] = 4251816714L;
        a[DctEncoding.hashSeed & 0xff ^ 0xce] = DctEncoding.hashSeed ^ 0xffffffff7f01b56fL;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xcb] = 325317158L;
        a[63] = 1684325040L;
        a[64] = 2766056989L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x2a] = 3554254475L;

        a[DctEncoding.hashSeed & 0xff ^ 0xb1] = 1255198513L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x55] = 1037565863L;
        a[DctEncoding.hashSeed & 0xff ^ 0xb7] = 2746444292L;
        a[DctEncoding.hashSeed & 0xff ^ 0xb6] = DctEncoding.hashSeed ^ 0xffffffff21df4c61L;

        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x2d] = 1304234792L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x51] = 985283518L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x5e] = 2852464175L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xbc] = 3707901625L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x5c] = 1141589763L;
        a[DctEncoding.hashSeed & 0xff ^ 0xb8] = 856455061L;
        a[DctEncoding.hashSeed & 0xff ^ 0xbf] = DctEncoding.hashSeed ^ 0xffffffff5803f4c5L;
        a[DctEncoding.hashSeed & 0xff ^ 0xbe] = 3664761504L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x58] = 1130791706L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xba] = 878818188L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xa5] = 3110715001L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xa4] = 3463352047L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x44] = DctEncoding.hashSeed ^ 0xffffffffa20cc9a6L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xa6] = 543223747L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xa1] = 3187964512L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x43] = 3372436214L;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xa3] = 1342839628L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x41] = 655174618L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x33] = 3081909835L;
        a[DctEncoding.hashSeed & 0xff ^ 0xaa] = 3233089245L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x4c] = 1505515367L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0xae] = 784033777L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x37] = 2967466578L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x4b] = 3352871620L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x48] = 1590793086L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x49] = 701932520L;
        a[96] = 2679148245L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0xa] = 3904355907L;

        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 9] = 1908338681L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x75] = 112844655L;
        a[DctEncoding.hashSeed & 0xff ^ 0x97] = DctEncoding.hashSeed ^ 0xffffffff6db65c3fL;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x90] = 4024072794L;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x93] = 1993550816L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x92] = 30677878L;
        a[DctEncoding.hashSeed & 0xff ^ 0x9b] = 2439710439L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 2] = 3865851505L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x7c] = 2137352139L;
        a[DctEncoding.hashSeed & 0xff ^ 0x98] = 140662621L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x99] = 2517025534L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x7b] = 3775001192L;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x9b] = 2013832146L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x79] = 252678980L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x66] = 2181537457L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x67] = 4110462503L;

        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x87] = 1812594589L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x86] = 453955339L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x81] = DctEncoding.hashSeed ^ 0xffffffff70014c5bL;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x1e] = 4067256894L;

        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x1d] = 1801730948L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x1c] = 476252946L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x6e] = 2363233923L;
        a[DctEncoding.hashSeed >>> 16 & 0xff ^ 0x12] = 4225443349L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x6c] = 1657960367L;
        a[DctEncoding.hashSeed >>> 24 & 0xff ^ 0x8e] = 366298937L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x6a] = DctEncoding.hashSeed ^ 0xffffffff7edac469L;
        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x6b] = 4239843852L;

        a[DctEncoding.hashSeed >>> 8 & 0xff ^ 0x68] = 1707062198L;
        a[127] = 314082080L;
        a[128] = 1069182125L;
        a[129] = 1220369467L;

        a[130] = 3518238081L;
        a[131] = 2796764439L;
        a[132] = 953657524L;
        // From here some indexes mask with 0xffff instead of 0xff, giving a value in 0..65535
        // before the XOR. The array has only 256 slots, so the seed's low 16 bits must bring each
        // of these results below 256. If not, the static initializer throws
        // ArrayIndexOutOfBoundsException.
        a[DctEncoding.hashSeed & 0xffff ^ 0x1676] = 1339070498L;

        a[134] = 3604597144L;
        a[135] = 2715744526L;
        a[136] = 828499103L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x167a] = 1181144073L;

        // For an int seed, >>> 16 leaves the upper 16 bits, and & 0xffff keeps them. After the XOR
        // with a constant of the same width, the index must come out below 256, under the same
        // bounds rule as the low-half forms.
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5e1] = 3748627891L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1678] = DctEncoding.hashSeed ^ 0xffffffff5d03a3d6L;
        a[140] = 906764422L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x167e] = 1091244048L;

        a[142] = 3624026538L;
        a[143] = 2936369468L;
        a[144] = 571309257L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5fa] = 1426738271L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5f9] = 3422756325L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1660] = 3137613171L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5ff] = 627095760L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1666] = 1382516806L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5fd] = 3413039612L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5fc] = DctEncoding.hashSeed ^ 0xffffffff4902ff99L;
        a[152] = 752284923L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x166a] = 1540473965L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5f1] = 3268974039L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5f0] = 3051332929L;
        a[156] = 733688034L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5f6] = 1555824756L;

        a[158] = DctEncoding.hashSeed ^ 0xffffffff30de473dL;
        a[159] = 2998034776L;
        a[160] = 81022053L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5ca] = 1943239923L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5c9] = DctEncoding.hashSeed ^ 0xffffffff1fb13bbaL;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5c8] = 2648514015L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1657] = 62490748L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1656] = 1958656234L;

        a[DctEncoding.hashSeed & 0xffff ^ 0x1655] = 3988253008L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5cc] = 2595281350L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x165b] = 168805463L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x165a] = 2097738945L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5c1] = 3825313147L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5c0] = 2466682349L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x165f] = 224526414L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5c6] = 2053451992L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5c5] = 3815530850L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x165c] = DctEncoding.hashSeed ^ 0xffffffff61004707L;
        a[176] = 425942017L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5da] = 1852075159L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5d9] = DctEncoding.hashSeed ^ 0xffffffff02062bdeL;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1640] = 2154433979L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1647] = 504272920L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5de] = 1762240654L;

        a[DctEncoding.hashSeed & 0xffff ^ 0x1645] = 4026595636L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5dc] = 2265434530L;
        a[184] = 397988915L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x164a] = 1623188645L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5d1] = 4189500703L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1648] = 2393998729L;
        a[188] = 282398762L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5d6] = 1741824188L;

        a[190] = 4275794182L;
        a[191] = 2312913296L;
        a[192] = 1231433021L;
        a[193] = 1046551979L;

        a[194] = 2808630289L;
        a[195] = 3496967303L;
        a[196] = 1309403428L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5ae] = 957143474L;

        a[198] = 2684717064L;
        a[199] = 3607279774L;
        a[200] = 1203610895L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5a2] = 817534361L;

        a[DctEncoding.hashSeed & 0xffff ^ 0x1639] = 2847130659L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1638] = DctEncoding.hashSeed ^ 0xffffffff2bdfe246L;
        a[204] = 1087398166L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x163e] = 936857984L;

        a[206] = 2933784634L;
        a[207] = 3654889644L;
        a[208] = DctEncoding.hashSeed ^ 0xffffffffa1ba2baaL;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1622] = 601230799L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5b9] = DctEncoding.hashSeed ^ 0xffffffff4fb44a86L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1620] = 3453512931L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1627] = 1404893504L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5be] = 616286678L;

        a[DctEncoding.hashSeed & 0xffff ^ 0x1625] = 3182598252L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5bc] = DctEncoding.hashSeed ^ 0xffffffff3fdebe09L;
        a[216] = DctEncoding.hashSeed ^ 0xffffffffaf61a398L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x162a] = 755860989L;

        a[DctEncoding.hashSeed & 0xffff ^ 0x1629] = 3020215367L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5b0] = 3271812305L;
        a[220] = 1567060338L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf5b6] = 710951396L;

        a[222] = 3010007134L;
        a[223] = 3295551688L;
        a[224] = 1913130485L;
        a[225] = 84884835L;

        a[226] = 2617666777L;
        a[227] = 3942734927L;
        a[228] = 1969605100L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1616] = 40040826L;

        a[230] = 2607524032L;
        a[231] = 3966539862L;
        a[232] = 2094237127L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x161a] = DctEncoding.hashSeed ^ 0xfffffffffebfa3a2L;

        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf581] = DctEncoding.hashSeed ^ 0xffffffff67b6f218L;
        a[DctEncoding.hashSeed >>> 16 & 0xffff ^ 0xf580] = DctEncoding.hashSeed ^ 0xffffffff10b1c28eL;
        a[236] = 2076066270L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x161e] = 213479752L;

        a[238] = 2511347954L;
        a[239] = 3803648100L;
        a[240] = 1874795921L;
        a[241] = 414723335L;

        a[242] = 2175892669L;
        a[243] = 4139142187L;
        a[244] = 1758648712L;
        a[DctEncoding.hashSeed & 0xffff ^ 0x1606] = 534112542L;

        a[246] = 2262612132L;
        a[247] = 4057696306L;
        a[248] = 1633981859L;
        a[249] = 375629109L;

        a[250] = 2406151311L;
        a[251] = 4167943193L;
        a[252] = 1711886778L;
        a[253] = 286155052L;

        a[254] = 2282172566L;
        a[255] = 4278190080L;
        // The array is assigned to the final field only after every slot write has finished, so
        // crc32 never sees a partly filled table.
        crcTable = a;
    }

    /**
     * Does nothing. All state is static and is set up by the class initializer, not by
     * construction.
     */
    public Crc32()
    {


    }

    /**
     * Folds each character of str into a running register and returns the register. A null str
     * throws NullPointerException at str.length(), and an empty string skips the loop and returns
     * 0.
     */
    public static long crc32(String str)
    {
        // The register starts at 0 and is returned with no final complement. A one-character
        // string therefore returns crcTable[c] for its character code c.
        long v = 0L;
        int l = str.length();
        for (int i = 0; i < l; i++)
        {
            // Each step mixes the register's low byte with the whole char value to pick a slot,
            // then XORs that entry into the register shifted right 8 with zero fill. A char above
            // 255 can give an index up to 65535, and any index over 255 throws
            // ArrayIndexOutOfBoundsException. Input is therefore limited to characters 0 to 255.
            // Because some table entries can be negative longs, the register is not confined to 32
            // bits.
            v = (v >>> 8) ^ crcTable[(int) ((v & 0xff) ^ str.charAt(i))];
        }
        return v;
    }
}
