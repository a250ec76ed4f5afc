/*
 * Shared configuration read statically by the rest of the program: two server addresses resolved
 * once from JVM properties, a set of marker strings that name a product flow as new or repeated,
 * and a long block of user-facing terms. Every field is static and final, so callers read values
 * directly without creating an instance. The only order that matters is that the ixvilin.url and
 * ixvilin.chat properties must be set before the class is first touched. Many marker constants
 * share one value, so a marker string by itself does not always identify a single flow.
 */
package com.ixvilin.utils;

/**
 * Holds app-wide values: the request endpoint and the chat base (read when the class loads), the
 * "#...#" keyword markers for each product flow, and the terms text. The markers and the terms
 * text are compile-time constants, so Java copies their values into every class that reads them.
 * After changing one, those classes must be recompiled too, or they keep the old text.
 */
public class Variable {

    /**
     * The request endpoint of every backend call, and the base of the chat HTTP calls. The JVM
     * properties ixvilin.url and ixvilin.chat override them (e.g. to point at a local server).
     */
    public static final String URL                      = System.getProperty("ixvilin.url", "https://appsvbv.wallet.example:4122/v3/request.php");
    /**
     * Because this value comes from a method call, it is not a compile-time constant: readers load
     * it from Variable at run time and see whatever the static initializer produced, unlike the
     * marker fields below. The property is read once, when the class initializes, so calling
     * System.setProperty("ixvilin.chat", ...) after that point has no effect on this field.
     */
    public static final String CHAT_URL = System.getProperty("ixvilin.chat", "https://api.example:4122");

    /**
     * Returns the same string as the strDisclaimer field, but compiles differently. The constant
     * is folded into this method's body when Variable is compiled, so callers that go through this
     * method pick up edited terms once Variable alone is recompiled. Classes that read
     * strDisclaimer directly keep the text they were built with. The reference to strDisclaimer,
     * declared further down, is allowed because it sits inside a method body.
     */
    public static String getDisclaimer(){
        return strDisclaimer;
    }

    /**
     * Unlike most markers, this value opens with "#" but has no closing "#", and it is a full
     * prompt sentence rather than a short tag, so any comparison must match the exact whole
     * string, spaces and punctuation included.
     */
    public static final String KEYWORD_NEW_DEFAULT      = "#Ok! Silahkan input Id Pelanggan dan pilih nominal kemudian tekan Lanjut";
    public static final String KEYWORD_MPAYOTHER        = "#mpay other#";
    public static final String KEYWORD_MENU_IMG         = "#menuimg#";
    public static final String KEYWORD_MPAYFOOD         = "#mpay food#";
    public static final String KEYWORD_MPAYTRAVEL       = "#mpay travel#";


    /**
     * This marker carries no "#" at all and is a plain sentence, so its shape differs from the
     * "#repeat parkir#" marker paired with it; the two values are still distinct, so a new parking
     * flow and a repeat one can be told apart by value.
     */
    public static final String KEYWORD_PARKIR_NEW_TRANSACTION = "Ok! Silahkan pilih paket dan input nomor plat nomor kendaran kemudian tekan Lanjut";
    public static final String KEYWORD_PARKIR_REPEAT = "#repeat parkir#";

    /**
     * Besides the new and repeat pair, topup has two request markers, "#order#" and "#order
     * area#". Because the closing "#" in "#order#" comes right after "order", "#order area#" does
     * not contain "#order#", so neither an equality nor a contains check on the first matches the
     * second.
     */
    public static final String KEYWORD_TOPUP_NEW_TRANSACTION   = "#new topup#";
    public static final String KEYWORD_BUY_REQUEST = "#order#";
    public static final String KEYWORD_BUY_AREA_REQUEST = "#order area#";
    public static final String KEYWORD_TOPUP_REPEAT   = "#repeat topup#";

    /**
     * Game markers follow the common "#new X#" / "#repeat X#" pattern, and neither value is shared
     * with any other constant here.
     */
    public static final String KEYWORD_GAME_NEW_TRANSACTION   = "#new game#";
    public static final String KEYWORD_GAME_REPEAT   = "#repeat game#";

    public static final String KEYWORD_STRUK_RECEIPT   = "#struk#";
    public static final String KEYWORD_REQUEST_NEW_TRANSACTION = "#nonew#";

    /**
     * "#new travel#" and the "#mpay travel#" marker above are different strings, so a check
     * against one never matches the other; the food markers below stand in the same relation to
     * "#mpay food#".
     */
    public static final String KEYWORD_TRAVEL_NEW_TRANSACTION   = "#new travel#";
    public static final String KEYWORD_TRAVEL_REPEAT   = "#repeat travel#";

    public static final String KEYWORD_FOOD_NEW_TRANSACTION   = "#new food#";
    public static final String KEYWORD_FOOD_REPEAT   = "#repeat food#";

    /**
     * The SCHHOOL markers have exactly the same values as the COURSE markers below. An equality
     * test therefore cannot tell the two flows apart, and a String switch cannot list both
     * constants of a pair as cases, because Java rejects duplicate case labels.
     */
    public static final String KEYWORD_SCHHOOL_NEW_TRANSACTION   = "#new otherpayment#";
    public static final String KEYWORD_SCHHOOL_REPEAT   = "#repeat otherpayment#";

    /**
     * Like KEYWORD_NEW_DEFAULT, this value starts with "#" without a closing one and is a sentence
     * fragment rather than a tag.
     */
    public static final String KEYWORD_NO_NEW_TRANSACTION   = "#Tidak Terima kasih";
    public static final String KEYWORD_COURSE_NEW_TRANSACTION   = "#new otherpayment#";
    public static final String KEYWORD_COURSE_REPEAT   = "#repeat otherpayment#";

    /**
     * Seven flows share "#new billpayment#" and "#repeat billpayment#": INTERNET, TV, TELCO_POST,
     * INSURANCE, TELKOM, PDAM and PLN_PASCA. Whichever of these constants a caller passes, the
     * receiver gets the same string, so the actual product has to come from something other than
     * the marker.
     */
    public static final String KEYWORD_INTERNET_NEW_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_INTERNET_REPEAT   = "#repeat billpayment#";

    /**
     * The TV, TELCO_POST and TELKOM new-flow constants leave NEW_ out of their names, but their
     * values are the same "#new billpayment#" as the others in the group.
     */
    public static final String KEYWORD_TV_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_TV_REPEAT   = "#repeat billpayment#";

    public static final String KEYWORD_TELCO_POST_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_TELCO_POST_REPEAT   = "#repeat billpayment#";

    public static final String KEYWORD_INSURANCE_NEW_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_INSURANCE_REPEAT   = "#repeat billpayment#";

    public static final String KEYWORD_TELKOM_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_TELKOM_REPEAT   = "#repeat billpayment#";

    public static final String KEYWORD_PDAM_NEW_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_PDAM_REPEAT   = "#repeat billpayment#";

    /**
     * The two IPL flows keep distinct values, unlike the billpayment group. Their names are
     * uneven: the perum pair is IPL_NEW_TRANSACTION with IPL_PERUM_REPEAT.
     */
    public static final String KEYWORD_IPL_NEW_TRANSACTION   = "#new ipl_perum#";
    public static final String KEYWORD_IPL_PERUM_REPEAT   = "#repeat ipl_perum#";

    /**
     * "ipl_apartment" shares the "ipl_" part with the perum markers but is not equal to them, so
     * exact comparison keeps the flows apart, while a contains check on "ipl_" alone would match
     * all four values.
     */
    public static final String KEYWORD_IPL_APARTMENT_TRANSACTION   = "#new ipl_apartment#";
    public static final String KEYWORD_IPL_APARTMENT_REPEAT   = "#repeat ipl_apartment#";

    /**
     * PLN_PASCA uses the shared billpayment values, while the PLN pair below has its own "plnpra"
     * tag, so those two flows can be told apart by marker even though their names begin alike.
     */
    public static final String KEYWORD_PLN_PASCA_NEW_TRANSACTION   = "#new billpayment#";
    public static final String KEYWORD_PLN_PASCA_REPEAT   = "#repeat billpayment#";

    public static final String KEYWORD_PLN_NEW_TRANSACTION   = "#new plnpra#";
    public static final String KEYWORD_PLN_REPEAT   = "#repeat plnpra#";

    /**
     * The whole terms text is one compile-time constant: the compiler joins the literals, so no
     * concatenation runs when the class loads. Layout travels inside the string: "\n\n" separates
     * paragraphs and headings, and "\t" follows each section number 1 to 8 and each lettered item
     * a to d, so a view that drops newlines or tabs runs the sections together.
     */
    public static final String strDisclaimer="1.\tHubungan Pengguna.\n" +
            "\n" +
            "PayWallet bertindak sebagai fasilitator untuk membantu pelanggan melakukan pembayaran. Hubungan PayWallet dengan para pedagangadalah independen.Kami bertindak berdasarkan pengarahan dan permintaan Anda dalam menggunakan Layanan kami dimana kami menjalankan tugas mewakili Anda.PayWallet akan selalu menangani dana Anda terpisah dari dana perusahaan, tidak akan menggunakan dana tersebut untuk biaya operasional atau keperluan lain, dan tidak akan secara sukarela memberikan dana Anda kepada kreditur ketika terjadi kepailitan atau untuk tujuan lainnya.\n" +
            "Anda mengakui bahwa (i) PayWallet bukan sebuah bank dan Layanan adalah layanan proses pembayaran dan bukan jasa perbankan, dan (ii) PayWallet tidak bertindak sebagai wali amanat, penjaga/pengawas/pengatur atau escrow sehubungan dengan dana Anda, tetapi hanya bertindak sebagai agen dan kustodian.\n" +
            "Dengan memulai dan melakukan pembayaran melalui Layanan, Anda menguasakan PayWallet untuk membebankan biaya pembelanjaan  pada kartu kredit/kartu debet Anda atau menginstruksikan lembaga keuangan Anda untuk mendapatkan dana atas nama Anda sesuai dengan ketentuan dan pembatasan Perjanjian ini.  Ketika Anda melakukan pembayaran hingga pembayaran Anda diterima oleh penerima (yang dapat berlangsung seketika atau memerlukan waktu beberapa hari), Anda tetap menjadi pemilik batas kredit dan PayWallet memegang batas kredit tersebut untuk kepentingan dan atas nama Anda, tetapi Anda tidak dapat menggunakan batas kredit tersebut untuk penerima lain kecuali Anda membatalkan transaksi awal.\n" +
            "\n" +
            "2.\tPayWallet hanya sebagai Penyedia Layanan Pembayaran.\n" +
            "\n" +
            "PayWallet bertindak sebagai penyedia layanan pembayaran dengan cara menciptakan, memandu (hosting), memelihara dan memberikan Layanan kami kepada Anda melalui perangkat bergerak (mobile gadget) termasuk namun tidak terbatas kepada telepon bergerak (Mobile Phone) dan tablet.  PayWallet bukan jasa pengiriman uang atau jasa transfer uang dan fitur Pembayaran Pribadi tidak dapat digunakan untuk mengirimkan dana kepada pihak ketiga.\n" +
            "Kami tidak mengawasi dan tidak bertanggung jawab atas produk atau jasa yang dibayar dengan menggunakan Layanan kami.\n" +
            "Kami tidak bisa memastikan bahwa pembeli atau penjual yang berurusan dengan Anda benar-benar akan menyelesaikan transaksi.\n" +
            "\n" +
            "3.\tVerifikasiIdentitas.\n" +
            "\n" +
            "Kami menggunakan berbagai cara untuk mengidentifikasi pengguna kami ketika mereka mendaftar di Layanan kami.  Anda memberikan kuasa kepada PayWallet, baik secara langsung atau melalui pihak ketiga, untuk melakukan pemeriksaan yang kami anggap perlu untuk memastikan identitas dan pendaftaran Anda.  Dalam hal ini kami bisa meminta Anda untuk mengirimkan kepada PayWallet melalui fax atau email dokumentasi Anda seperti kartu tAnda penduduk, kartu kredit, dokumentasi verifikasi alamat, meminta laporan kredit dan melakukan pemeriksaan kredit lainnya atau melakukan verifikasi informasi yang Anda berikan kepada kami terhadap database pihak ketiga.  Namun demikian, karena verifikasi pengguna melalui perangkat bergerak (mobile gadget) termasuk namun tidak terbatas kepada telepon bergerak (Mobile Phone) dan tablet sulit dilakukan, PayWallet tidak dapat dan tidak menjamin kebenaran identitas pengguna. \n" +
            "\n" +
            "4. \tPembebasan.\n" +
            "\n" +
            "Dalam hal terjadi perselisihan antara Anda dengan satu atau beberapa pengguna, Anda membebaskan PayWallet (dan petugas, direktur, agen, anak perusahaan, usaha patungan dan karyawan PayWallet) dari setiap dan semua klaim, tuntutan dan kerugian (aktual dan konsekuensial) dalam bentuk apapun yang timbul dari atau sehubungan dengan perselisihan tersebut.\n" +
            "\n" +
            "5. \tTanpa Jaminan\n" +
            "\n" +
            "KAMI, PERUSAHAAN INDUK, ANAK PERUSAHAAN, PERUSAHAAN TERKAIT, KARYAWAN DAN PEMASOK KAMI MEMBERIKAN LAYANAN KAMI \"APA ADANYA\" DAN TANPA JAMINAN DAN KONDISI, BAIK TERSURAT MAUPUN TERSIRAT ATAU BERDASARKAN HUKUM SEPANJANG DIIZINKAN OLEH HUKUM.  KAMI, PERUSAHAAN INDUK, ANAK PERUSAHAAN, PERUSAHAAN TERKAIT, KARYAWAN DAN PEMASOK KAMI SECARA KHUSUS MENOLAK MEMBERIKAN JAMINAN KEPEMILIKAN, KELAYAKAN JUAL, KESESUAIAN UNTUK TUJUAN TERTENTU DAN TANPA PELANGGARAN SELAMA DIIZINKAN OLEH HUKUM. PayWallet akan berupaya secara wajar untuk memastikan bahwa debet dan kredit secara elektronik yang melibatkan rekening bank, dan kartu kreditdiproses secara tepat waktu namun kami tidak memberikan pernyataan atau jaminan tentang lamanya waktu yang diperlukan untuk menyelesaikan proses tersebut karena Layanan kami sebagian besar tergantung pada banyak faktor di luar kendali kami, seperti kelambatan dalam sistem perbankan atau layanan mail Indonesia atau internasional. \n" +
            "\n" +
            "6. \tBatasan tanggung jawab.\n" +
            "\n" +
            "DALAM KEADAAN APAPUN KAMI, PERUSAHAAN INDUK, ANAK PERUSAHAAN, KARYAWAN ATAU PEMASOK KAMI TIDAK BERTANGGUNG JAWAB ATAS KERUGIAN KEUNTUNGAN ATAU KERUGIAN KHUSUS, INSIDENTAL ATAU KONSEKUENSIAL YANG TIMBUL DARI ATAU SEHUBUNGAN DENGAN WEBSITE KAMI, LAYANAN KAMI, ATAU PERJANJIAN INI (TANPA MENGHIRAUKAN PENYEBABNYA, TERMASUK KARENA KELALAIAN).  \n" +
            "KEWAJIBAN KAMI, DAN KEWAJIBAN PERUSAHAAN INDUK, ANAK PERUSAHAAN, KARYAWAN DAN PEMASOK KAMI KEPADA ANDA ATAU KEPADA PIHAK KETIGA DALAM SITUASI APAPUN TERBATAS HANYA PADA NILAI AKTUAL DARI KERUSAKAN LANGSUNG YANG TIMBUL KARENA KESALAHAN KAMI.\n" +
            "\n" +
            "7.\tGanti rugi.\n" +
            "\n" +
            "Anda setuju untuk mengganti kerugian dan membebaskan PayWallet, perusahaan induk, anak perusahaan, dan afiliasi PayWallet serta para pejabat, direktur dan karyawan mereka masing-masing dari setiap klaim atau tuntutan (termasuk biaya pengacara) yang dikeluarkan oleh pihak ketiga karena atau akibat dari pelanggaran Anda terhadap Perjanjian ini atau dokumen-dokumen yang terkait dengan Perjanjian ini, atau pelanggaran Anda terhadap hukum atau hak pihak ketiga yang berkaitan dengan penggunaan Layanan oleh Anda.\n" +
            "\n" +
            "8.\tTanggung Jawab atas Pemakaian Yang Tidak Sesuai\n" +
            "\n" +
            "Jika Anda terlibat dalam perilaku sebagaimana dijabarkan dibawah ini, PayWallet dapat menangguhkan dan/atau membatasi akses Anda ke Layanan dan/atau membatalkan penggunaan layanan PayWallet dan/atau atau melaporkan Anda kepada aparat penegak hukum.\n" +
            "\n" +
            "a.\tMenggunakan layanan PayWallet untuk melakukan pembayaran barang atau jasa yang berorientasi dan/atau berkonotasi seksual.\n" +
            "b.\tMenggunakan layanan PayWallet untuk melakukan pembayaran narkotika, zat/barang yang dikendalikan lainnya, steroid atau obat-obatan yang peredarannya dibatasi.\n" +
            "c.\tMenggunakan layanan PayWallet untuk melakukan pembayaran taruhan, utang judi atau kemenangan judi, tanpa memperhatikan lokasi atau jenis kegiatan perjudian\n" +
            "d.\tAnda diketahui memalsukan indentitas Anda dan/atau menggunakan kartu kredit milik orang lain (yang diproleh secara melanggar hukum ataupun tidak melanggar hukum).\n" +
            "\n" +
            "Dan Anda setuju bahwa kerugian yang akan dialami PayWallet sebagai akibat dari perilaku Anda seperti yang diuraikan di atas akan signifikan, termasuk (namun tidak terbatas pada) denda dan biaya terkait lainnya yang dikenakan oleh pemroses pembayaran dan penyedia layanan lainnya, tetapi mungkin sangat sulit dan tidak memungkinkan untuk ditentukan.  Dalam hal Anda terlibat dalam kegiatan tersebut, maka PayWallet dapat mengenakan denda kepada Anda hingga mencapai Rp25.000.000 untuk setiap pelanggaran dan/atau PayWallet dapat mengambil tindakan hukum terhadap Anda untuk memulihkan kerugian yang melebihi jumlah denda.Anda mengakui dan setuju bahwa denda hingga mencapai Rp25.000.000 adalah estimasi minimum yang wajar dan asli dari kerugian PayWallet, mengingat semua keadaan yang ada saat ini, termasuk (namun tidak terbatas pada) hubungan jumlah tersebut dengan kisaran nilai kerugian PayWallet yang secara wajar dapat diperkirakan dan perkiraan yang membuktikan nilai kerugian aktual tidak memungkinkan atau sangat sulit dibuat.  Anda setuju bahwa PayWallet berhak untuk memotong jumlah tersebut langsung dari saldo yang ada pada rekening Anda, atau rekening PayWallet lainnya yang Anda miliki, apabila jumlah tersebut tidak dapat dipotong dari rekening Anda, maka PayWallet berhak untuk meminta Anda melakukan pembyaran atas jumlah tersebut.\n" +
            "\n" +
            "Anda juga memahami bahwa, jika Anda menggunakan layanan PayWallet dengan cara yang tidak sesuai dan/atau melanggar ketentuan perundang-undangan yang berlaku di Indonesia, PayWallet mungkin menanggung kewajiban besar dan/atau menderita kerugian yang signifikan, termasuk (namun tidak terbatas pada) denda dan biaya terkait lainnya dari proses pembayaran dan penyedia layanan. Terkait dengan hal tersebut, Anda mengakui kewajiban Anda kepada PayWallet terhadap setiap dan seluruh kerugian yang diderita oleh PayWallet.Tanpa mengabaikan ketentuan di atas, Anda setuju untuk memberikan ganti rugi kepada PayWallet terhadap setiap dan semua, biaya, pengeluaran, dan denda yang dikenakan terhadap PayWallet oleh pihak ketiga, seperti pemroses pembayaran dan/atau penyedia layanan PayWallet sebagai akibat dari kegiatan Anda.\n" +
            "\n" +
            "Anda setuju bahwa, jika Anda atau PayWallet melakukan litigasi atau arbitrase sehubungan dengan ketentuan ayat ini, pihak yang dinyatakan menang oleh pengadilan atau arbitrase tersebut berhak untuk mendapatkan ganti rugi biaya pengacara yang wajar dan setiap biaya lainnya yang terjadi dalam persidangan tersebut selain hak lain yang mungkin dimiliki oleh Pihak yang menang tersebut.";


}
