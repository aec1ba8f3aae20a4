/*
 * Builds release-notes text for the app versions between an older installed version code and a
 * newer one, and supplies the matching dialog title and intro strings. The text and HTML builders
 * walk the keys from newest to oldest, choose the Serbian or English table by the current locale
 * for each key, and join the non-empty entries. The HTML variant bolds each entry's first line and
 * turns newlines into line breaks. The installed version code comes from the PackageManager, with
 * -1 when that lookup throws. The class keeps no state, so the methods can be called in any order.
 */
package com.midatix.android.parkingmanijak;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.midatix.android.parkingmanijak.logging.DebugLog;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;

/**
 * All members are static and the class is final, so it is used only through its static methods and
 * cannot be subclassed.
 */
public final class VersionNews {

    // News entries are keyed by the version code minus 110000
    public static String getNewsText(Context context, int oldVer, int newVer) {
        // Returns the notes as plain text with a blank line after each entry, newest first. The
        // result is an empty string when no key in the range has an entry.
        StringBuilder sb = new StringBuilder();
        // The range leaves out oldVer and includes newVer. For oldVer 110204 and newVer 110206 the
        // loop visits 206 and 205: key 206 has text, 205 matches no case and is skipped, so the
        // result holds only the v5.0.0 note. When newVer is not above oldVer the loop never runs.
        // When oldVer is -1 the lower bound becomes -110001, so every key from newVer's key down
        // to zero is visited and the whole history is produced.
        for (int i = newVer - 110000; i > oldVer - 110000; i--) {
            // The locale is checked once for each key, so each entry comes from whichever table
            // fits the locale at that moment. A key may exist in one table and not the other: 214
            // appears only in the Serbian table.
            String text = LocaleHelper.isSouthSlavicLocale()
                    ? getNewsSerbian(i)
                    : getNewsEnglish(i);
            // Both tables return an empty string for keys they don't list, and those keys are
            // skipped. That leaves gaps in the version numbers without blank paragraphs.
            if (text.length() > 0) {
                sb.append(text);
                // The separator also follows the last entry, so any non-empty result ends with two
                // newlines.
                sb.append("\n\n");
            }
        }
        return sb.toString();
    }

    static String getNewsHtml(Context context, int oldVer, int newVer) {
        // Builds the same notes as getNewsText in the same newest-first order, but as an HTML
        // fragment. The first line of each entry becomes a bold heading and every remaining
        // newline becomes a line break.
        StringBuilder sb = new StringBuilder();
        // Same exclusive-old, inclusive-new key range as the plain-text loop. See the worked
        // example there.
        for (int i = newVer - 110000; i > oldVer - 110000; i--) {
            String text = LocaleHelper.isSouthSlavicLocale()
                    ? getNewsSerbian(i)
                    : getNewsEnglish(i);
            if (text.length() > 0) {
                // Only the first newline is replaced, so the bold tag closes right after the
                // version-and-date line. For example "v4.2.1 - 09.03.2019.\n- Updated initial data
                // sets" becomes "<b>&nbsp;&nbsp;v4.2.1 - 09.03.2019.</b><br/>- Updated initial
                // data sets". Entry text is not escaped, so markup inside an entry, such as the
                // underline tag in Serbian key 77, takes effect in this output.
                sb.append("<b>&nbsp;&nbsp;" + text.replaceFirst("\n", "</b><br/>"));
                // Two breaks separate entries, matching the blank line that the plain-text builder
                // leaves.
                sb.append("<br/><br/>");
            }
        }
        // The remaining newlines are converted only after each heading is closed by replaceFirst.
        // If every newline were converted first, no newline would be left to mark where each bold
        // heading ends.
        return sb.toString().replaceAll("\n", "<br/>");
    }

    public static int getVersionCode(Context context) {
        // -1 is the result when the package lookup fails. A caller that passes it on as oldVer to
        // the news builders gets the full history, as traced in getNewsText.
        int appVersion = -1;
        try {
            // Flags of 0 ask for the basic package info only, which is enough to read versionCode
            // for this app's own package name.
            PackageInfo currentPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = currentPackage.versionCode;
        } catch (Exception e) {
            DebugLog.error("com.midatix.android.parkingmanijak.VersionNews", "Couldn't find package information in PackageManager", e);
        }
        return appVersion;
    }

    /**
     * When isNewVersion is true, the new-version intro is used; when false, the history intro is
     * used.
     */
    public static String getIntro(Context context, boolean isNewVersion) {
        // The flag picks one of two string resources. The text is read from the app resources, so
        // it follows the resource locale rather than the South Slavic check the news builders use.
        return context.getString(isNewVersion
                ? R.string.version_news_intro_new_version
                : R.string.version_news_intro_history);
    }

    public static String getTitle(Context context, boolean isNewVersion) {
        // Uses the same flag convention as getIntro, so a caller passes one boolean to get a
        // matching title and intro for either a new-version dialog or a history view.
        return context.getString(isNewVersion
                ? R.string.version_news_title_new_version
                : R.string.version_news_title_history);
    }

    /**
     * English notes by key. The table starts at key 201, so in English any range below that
     * produces no entries.
     */
    private static String getNewsEnglish(int ver) {
        // There is no default case, so every key that no case matches returns this empty string
        // and the callers skip it.
        String result = "";
        // Each entry's first line is the version label and date. The HTML builder relies on that
        // when it bolds text up to the first newline.
        switch (ver) {
            case 201: result =
                    "v4.0.1 - 04.01.2019.\n" +
                    "- Application is updated to support latest devices and Android OS versions.\n" +
                    "\n" +
                    "SMS sending for parking payment is possible only via default SMS application. " +
                    "This is a limitation introduced by Google; all application that don't have SMS as their core functionality " +
                    "(such as Parking Manijak) can't ask for permission to send SMS. " +
                    "For more information please visit www.appsite.example.";
                break;
            case 202: result =
                    "v4.2.0 - 08.03.2019.\n" +
                    "- Added support for english language\n" +
                    "- Updated initial data sets\n" +
                    "- Other bug fixes";
                break;
            case 203: result =
                    "v4.2.1 - 09.03.2019.\n" +
                    "- Updated initial data sets\n" +
                    "- Other bug fixes";
                break;
            case 204: result =
                    "v4.3.0 - 29.03.2019.\n" +
                    "- Direct SMS sending allowed with D1 sending type in settings\n" +
                    "- Updated initial data sets\n" +
                    "- Other bug fixes";
                break;
            // Entries can contain blank lines. Only the first newline becomes the HTML heading
            // break, so here the heading is just the version and date line.
            case 206: result =
                    "v5.0.0 - 17.07.2019.\n" +
                    "\n" +
                    "NEW: e-vignette Hungary\n" +
                    "\n" +
                    "Pay the vignette quickly with Parking Manijak card following only 3 steps:\n" +
                    "- complete the details of the vignette\n" +
                    "- complete the invoicing information\n" +
                    "- enter the card details";
                break;
            // Keys 209 and 210 fall through to one shared note.
            case 209:
            case 210: result =
                    "v5.1.0 - 02.08.2019.\n" +
                    "\n" +
                    "NEW: e-vignette Hungary\n" +
                    "\n" +
                    "- Updated initial data sets\n" +
                    "- Other bug fixes";
                break;
            case 212: result =
                    "v5.1.3 - 04.01.2020.\n" +
                    "\n" +
                    "This release welcomes some payment improvements and some general bug fixes.";
                break;
            case 213: result =
                    "v5.2.0 - 14.04.2020.\n" +
                    "\n" +
                    "This release add some improvements and general bug fixes.";
                break;
            case 215: result =
                    "v5.2.2 - 23.06.2020.\n" +
                    "\n" +
                    "This release add some improvements and general bug fixes.";
                break;
            case 216: result =
                    "v5.2.3 - 12.11.2020.\n" +
                    "\n" +
                    "This release add some improvements and general bug fixes.";
                break;
        }
        // Returns the matched note, or the empty string set above when no case matches.
        return result;
    }

    private static String getNewsSerbian(int ver) {
        // Declared final with no initializer, so the compiler requires every path through the
        // switch, including the default, to assign it exactly once.
        final String result;
		// Serbian notes by key, from key 5 up to 216. This covers far more history than the
		// English table, so for the same range Serbian users can see many more entries.
		switch (ver) {
			// Most entries are a single literal with "\n" between the header line and each bullet,
			// so the header is always the first line that gets bolded in HTML.
			case 5: result = "v1.0 - 18.04.2010.\n- Prva verzija aplikacije."; break;
			case 7: result = "v1.1 - 19.04.2010.\n- Dodata mogućnost uključivanja potvrde pre slanja SMS poruke.\n- Sitnije ispravke na korisničkom interfejsu."; break;
			case 10: result = "v1.2 - 22.04.2010.\n- Dodate definicije za gradove: Subotica, Inđija, Šabac, Pančevo, Požarevac, Kragujevac, Jagodina, Kruševac. Za dodate gradove funkcioniše i automatska lokacija.\n- Mogućnost unosa alternativnih registracija. Dodatne registracije se unose u podešavanjima, a biraju iz opcionog menija ili klikom na oznaku registracije u gornjem delu programa.\n- Ispravke na ikonicama koje označavaju zone i druge sitnije ispravke na korisničkom interfejsu."; break;
			case 12: result = "v1.3 - 28.04.2010.\n- Dodate definicije i automatska lokacija za gradove: Aranđelovac, Bačka Palanka, Bečej,  Kikinda, Zrenjanin.\n- Kratka vibracija nakon slanja SMS-a."; break;
			case 14: result = "v1.4 - 28.04.2010.\n- Ispravka greške koja se desila prilikom instalacije."; break;
			case 15: result = "v1.5 - 14.05.2010.\n- Dodate zone bez vremenskog ograničenja za Beograd.\n- Ispravke na korisničkom interfejsu."; break;
			case 16: result = "v1.6 - 22.05.2010.\n- Ispravke za HTC Tattoo korisnike.\n- Dodata definicija i automatska lokacija za Pirot."; break;
			case 17: result = "v1.7 - 04.06.2010.\n- Dodata dnevna parking karta za Novi Sad, plavu zonu."; break;
			case 18: result = "v1.8 - 04.06.2010.\n- Ispravke na korisničkom interfejsu."; break;
			case 19: result = "v1.9 - 19.07.2010.\n- Dodate definicije za parkiranje u Somboru.\n- Ispravke za Novi Sad, plava zona, ograničenja.\n- Promenjena ikona aplikacije (dizajnirao Petar N.)"; break;
			case 20: result = "v2.0 - 14.09.2010.\n- Ispravljen problem sa duplim porukama na HTC Tattoo telefonima\n- Dodate definicije za mesta: Sremski Karlovci, Zaječar, Knjaževac, Ruma, Sremska Mitrovica, Užice, Šid"; break;
			case 21: result = "v2.1 - 17.10.2010.\n- Isprakve za problem sa duplim porukama na HTC Tattoo telefonima."; break;
			case 23: result = "v2.3 - 20.10.2010.\n- Dodate definicije za Leskovac"; break;
			case 24: result = "v2.4 - 22.01.2011.\n- Ispravke za Novi Sad i Kruševac (zahvaljujem se korisnicima za informacije)\n- Dodata dnevna karta za obe zone, Pirot\n- Dodate definicija parkinga za mesta: Lazarevac, Ćuprija, Svilajnac, Despotovac"; break;
			case 25: result = "v2.5 - 24.01.2011.\n- Dodate definicije za Valjevo"; break;
			case 26: result = "v2.6 - 29.01.2011.\n- Nova zona za Bačku Palanku\n- Ispravka za sortiranja liste gradova"; break;
			case 27: result = "v2.7 - 13.03.2011.\n- Podrška za nove tablice, razne ispravke u vezi ovoga\n- Dodatna podešavanja za nove formate tablica, i za specijalna slova\n- Ispravke za zone u Kragujevcu"; break;
			case 28: result = "v2.8 - 16.03.2011.\n- Sitnije ispravke\n- Aplikacija generiše i šalje izveštaj u slučaju greške."; break;
			case 29: result = "v2.8a - 16.03.2011.\n- Ispravke za FC na Android 1.5 uređajima"; break;
			case 30: result = "v2.8b - 16.03.2011.\n- Ispravke u radu programa"; break;
			case 31: result = "v2.9 - 26.03.2011.\n- Dodate definicije za Staru Pazovu, Smederevo\n- Nove zone u Sremskim Karlovcima, Rumi\n- Ispravke u radu programa"; break;
			case 33: result = "v2.9b - 29.03.2011.\n- Ispravke na interfejsu za unos tablice\n- Ispravka formata slanja za generičke tablice\n- Ipsravke za Cupcake (Android 1.5) korisnike"; break;
			case 34: result = "v2.9c - 10.04.2011.\n- Dodate definicije za Požegu\n- Ispravke na korisničkom interfejsu\n- Ispravke na interfejsu za unos tablice"; break;
			case 35: result = "v2.9d - 23.04.2011.\n- Dodate definicije za Paraćin"; break;
			case 36: result = "v2.9e - 20.05.2011.\n- Dodate definicije za Vranje i Loznicu"; break;
			case 37: result = "v2.9f - 05.06.2011.\n- Dodate definicije za Vršac"; break;
			case 38: result = "v2.9g - 07.06.2011.\n- Dodate definicije za Obrenovac"; break;
			case 40: result = "v2.9i - 18.06.2011.\n- Dodate definicije za Ub\n- Nova definicija za dnevni parking u Bačkoj Palanci"; break;
			case 41: result = "v2.9j - 05.07.2011.\n- Promene definicija za Suboticu"; break;
			case 42: result = "v2.9k\n - 11.09.2011.- Ispravke za neke uređaje (HTC Flyer)"; break;
			case 43: result = "v2.9l - 19.09.2011.\n- Ispravke za veličinu fontova na kontrolama za pojedine uređaje"; break;
			case 44: result = "v2.9.10 - 09.10.2011.\n- Ispravke za probleme sa SE uređajima kod slanja poruke\n- Bolja kontrola kod slanja poruke za Android 2.0 i novije uređaje\n- Mogućnost da se aplikacija prebaci na SD karticu\n- Dodate definicije za Novi Pazar"; break;
			case 45: result = "v2.9.11 - 10.10.2011.\n- Ispravke za Android 1.5 uređaje"; break;
			case 46: result = "v2.9.12 - 16.10.2011.\n- Dodate definicije za: Negotin, Trstenik, Sokobanju i Vrnjačku Banju\n- Ispravke na korisničkom interfejsu"; break;
			case 47: result = "v2.9.13 - 16.10.2011.\n- Sitnije ispravke u aplikaciji"; break;
			case 48: result = "v2.9.14 - 16.10.2011.\n- Sitnije ispravke u aplikaciji"; break;
			case 49: result = "v2.9.15 - 23.10.2011.\n- Nove ikonice u visokoj rezoluciji za zone u Beogradu i Novom Sadu\n- Dodatna zona za Vrnjačku Banju\n- Ispravka zone za Požarevac\n- Dodate zone za Surčin\n- Dodate zone za Mladenovac\n- Ispravka zone u Novom Pazaru"; break;
			case 50: result = "v2.9.16 - 25.10.2011.\n- Dodatna zona u Zaječaru\n- Nove ikonice u visokoj rezoluciji za sva mesta\n- Druge sitnije ispravke u aplikaciji"; break;
			case 51: result = "v2.9.17 - 20.11.2011.\n- Dodate zone za Zlatibor\n- Ispravke za Mladenovac\n- Ispravka zone za Požarevac\n- Mogućnost izbora načina slanja SMS poruke u podešavanjima (samo za korisnike koji imaju probleme sa slanjem SMS-a)"; break;
			case 52: result = "v2.9.18 - 20.11.2011.\n- Dodate zone za Bujanovac"; break;
			case 53: result = "v2.9.19 - 03.12.2011.\n- Dodatna zona u Smederevskoj Palanci\n- Ispravke zona za Suboticu"; break;
			case 54: result = "v2.9.20 - 15.12.2011.\n- SMS poruke za plaćen parking se sada čuvaju u poslatim stavkama standardne SMS aplikacije\n- Poboljšanje slanja SMS-ova i ispravka za HTC Tattoo korisnike, sada mogu koristiti način slanja N1\n- Razne ispravke i optimizacije u radu programa"; break;
			case 55: result = "v2.9.21 - 17.12.2011.\n- Poboljšanja na korisničkom interfejsu\n- Mogućnost unosa SRB tablica sa 4 broja u oznaci (za taksi vozila u BG)\n- Razne ispravke i optimizacije u radu programa"; break;
			case 56: result = "v2.9.22 - 22.12.2011.\n- Poboljšanja na korisničkom interfejsu\n- Nova verzija za Android ICS i tablet korisnike"; break;
			case 57: result = "v2.9.23 - 28.12.2011.\n- Ispravke za zone u Nišu i Subotici"; break;
			case 58: result = "v2.9.24 - 06.01.2012.\n- Manje ispravke za Android 3.x i novije uređaje\n- Ispravka za zonu u Subotici"; break;
			case 59: result = "v2.9.25 - 05.02.2012.\n- Manje ispravke na korisničkom interfrejsu\n- Ispravke za zone u Subotici, Novom Sadu, Beogradu, Valjevu, Staroj Pazovi, Vranju i Mladenovcu"; break;
			case 60: result = "v2.9.26 - 06.02.2012.\n- Manje ispravke na korisničkom interfrejsu"; break;
			case 61: result = "v2.9.27 - 29.02.2012.\n- Dodate definicije za Bačku Topolu\n- Ispravke za zone u Negotinu"; break;
			case 62: result = "v2.9.28 - 29.03.2012.\n- Ispravke za zone u Beogradu, Novom Sadu, Pančevu, Kragujevcu"; break;
			case 63: result = "v2.9.29 - 12.04.2012.\n- Ispravke za zone u Topoli\nNapomena za korisnike Samsung Galaxy S II telefona: neke od verzija Androida 4.x ICS za ovaj uređaj imaju grešku tako da ima problema sa dupliranjem SMS poruka. Pokušajte da update-ujete telefon na noviju verziju Android-a koji ispravlja ove probleme."; break;
			case 64: result = "v2.9.30 - 13.04.2012.\n- Ispravke za Android 2.3.6.\nNapomena za korisnike Samsung Galaxy S II telefona: neke od verzija Androida 4.x ICS za ovaj uređaj imaju grešku tako da ima problema sa dupliranjem SMS poruka. Pokušajte da update-ujete telefon na noviju verziju Android-a koji ispravlja ove probleme."; break;
			case 65: result = "v2.9.31 - 13.06.2012.\n- Ispravke za Android 4.x (ICS) i duplo slanje SMS poruka, najviše za Samsung Galaxy telefone\n- Ispravke za zone u Zaječaru"; break;
			case 66: result = "v2.9.32 - 29.07.2012.\n- Sokobanja, ispravka za posebnu zonu\n- Dodata funkcija Pomoć u glavnom meniju\n- Ispravke korisničkog intefrejsa za korisnike na Android 3.x i novijoj platformi"; break;
			case 67: result = "v2.9.33 - 05.08.2012.\n- Povećan broj registarskih tablica na 10"; break;
			case 68: result = "v2.9.34 - 08.08.2012.\n- Podrška za Google backup/restore servis (za čuvanje podešavanja aplikacije i automasko vraćanje)"; break;
			case 69: result = "v2.9.35 - 04.10.2012.\n- Ispravke za zone u Vranju, Subotici, Kragujevcu, Kikindi\n- Manje ispravke u radu aplikacije"; break;
			case 70: result = "v2.9.36 - 06.10.2012.\n- Ispravke za funkciju automatske lokacije"; break;
			case 71: result = "v2.9.37 - 04.01.2013.\n- Nova zona i ispravke za Novi Sad\n- Ispravka za zonu u Smederevskoj Palanci"; break;
			case 73: result = "v2.9.39 - 15.01.2013.\n- Nova dnevne karte i ispravke za Niš\n- Ispravka za zonu u Jagodini\n- Šabac, definisane cene parkinga u zoni\n- Vrnjačka banja isključena iz liste podržanih mesta"; break;
			case 74: result = "v2.9.40 - 28.01.2013.\n- Ispravka za zone u Kikindi, Užicu i Smederevu\n- Ispravka cene parkiranja za zone u Paraćinu, Beogradu"; break;
			case 75: result = "v2.9.41 - 23.02.2013.\n- Ispravke za zone u Valjevu, Somboru, Beogradu, Pančevu, Požarevcu, Vršcu\n- Dodate definicije za Petrovac na Mlavi"; break;
			case 76: result = "v3.0.b-1 - 02.03.2013.\n* Beta test nove verzije aplikacije\n- Ispravke za zone u Rumi, Valjevu"; break;
			// This entry includes inline underline markup. In the HTML output it renders as an
			// underline, and in the plain-text output the tags appear as written.
			case 77: result = "v3.0.0 - 04.03.2013.\n* Pred vama je nova verzija aplikacije (v3.0.0) sa mnogim poboljšanjima i novom funkcionalnošću automatske lokacije zone plaćanja parkinga. Trenutno je automatsko lociranje zone omogućeno za Beograd, Novi Sad i Niš. U podešavanjima aplikacije neophodno je uključiti opciju \"Napredna lokacija\" a na uređaju GPS lokaciju. Za više informacija pogledajte na sajtu <u>appsite.example</u>"; break;
			case 78: result = "v3.0.1 - 04.03.2013.\n- Optimizacija za brzinu prvog startovanja aplikacije posle nadogradnje na novu verziju"; break;
			case 79: result = "v3.0.2 - 09.03.2013.\n- Razne manje ispravke u radu aplikacije\n- Poboljšanja automatskog lociranja zone za Novi Sad, ispravka postojećih i zone za Štrand i Najlon\n- Nova mesta za podršku automatske lokacije zone: Subotica, Šabac\n- Podešavanja za slanje izveštaja u slučaju greške i statistike"; break;
			case 80: result = "v3.0.3 - 22.05.2013.\n- Ispravke za zone u Bečeju, Jagodini, Zrenjaninu, Nišu\n- Nova definicija za Bečej, dnevna karta\n- Novo mesto sa podrškom automatske lokacije zone: Zrenjanin"; break;
			case 81: result = "v3.1.0 - 27.05.2013.\n- Funkcija napredne lokacije (lociranje grada i zone) je sada uključena za sve korisnike, po potrebi se može isključiti u podešavanjima aplikacije\n- Korisnički definisane zone su isključene za nove korisnike, mogu se aktivirati iz podešavanja aplikacije\n- Ispravke cena za zone u Somboru\n- Novo mesto sa podrškom automatske lokacije zone: Sombor"; break;
			case 82: result = "v3.1.1 - 03.06.2013.\n- Ispravke za zone u Valjevu, Senti\n- Vrnjačka Banja je ponovo na listi podržanih gradova sa ažuriranim zonama\n- Novo mesto sa podrškom automatske lokacije zone: Pančevo"; break;
			case 83: result = "v3.1.2 - 19.06.2013.\n- Novo mesto sa naplatom parkinga: Temerin\n- Ispravke za zone: Zlatibor, Niš, Kruševac"; break;
			case 84: result = "v3.1.3 - 03.07.2013.\n- Novo mesto sa podrškom automatske lokacije zone: Stara Pazova\n- Ispravke za zone u Nišu i nova zona u Šidu\n- Nova ikona aplikacije"; break;
			case 85: result = "v3.1.4 - 04.07.2013.\n- Mala ispravka u ažuriranju aplikacije"; break;
			case 86: result = "v3.1.5 - 21.07.2013.\n- Ispravke za zone u Šapcu i Somboru"; break;
			case 87: result = "v3.1.6 - 21.08.2013.\n- Novi font za prikaz tablice\n- Manje ispravke u radu aplikacije\n- Ispravke za zone u Požarevcu, Trsteniku, Inđiji\n- Nova mesta sa podrškom automatske lokacije zone: Požarevac, Inđija"; break;
			case 88: result = "v3.1.7 - 21.08.2013.\n- Ispravka za LDPI uređaje, izvinjavam se korisnicima kojima nije radila prethodna verzija 3.1.6."; break;
			case 89: result = "v3.1.8 - 06.10.2013.\n- Ispravke za zone u Nišu, Negotinu, Obrenovacu, Sokobanji\n- Ispravka za prikaz tablice na nekim uređajima (Galaxy Ace)"; break;
			case 90: result = "v3.1.9 - 25.11.2013.\n- Ispravke za zone: Užice, Požega, Obrenovac, Topola"; break;
			case 91: result = "v3.1.10 - 17.04.2014.\n- Ispravke zone za mesta: Beograd, Pančevo, Jagodina, Kruševac, Pirot, Ruma, Sremska Mitrovica, Smederevo, Vranje, Vršac"; break;
			case 92: result = "v3.2.0 - 21.04.2014.\nNova funkcionalnost: Automatsko ažuriranje podataka o mestima i zonama. Aplikacija povremeno prilikom pokretanja proverava da li postoje noviji podaci o mestima i zonama. Za ažuriranje podataka potreban je pristup internetu."; break;
			case 93: result = "v3.2.1 - 27.04.2014.\n- Mogućnost da se za prikaz tablice isključi specijalni font, u podešavanjima aplikacije\n- Manje ispravke u radu aplikacije"; break;
			case 94: result = "v3.2.2 - 28.04.2014.\n- Ažurirani inicijalni podaci u aplkaciji\n- Manje ispravke u radu aplikacije"; break;
			case 95: result = "v3.2.3 - 17.08.2014.\n- Ažurirani inicijalni podaci u aplkaciji\n- Manje ispravke u radu aplikacije"; break;
			case 96: result = "v3.2.4 - 18.10.2014.\n- Ažurirani inicijalni podaci u aplkaciji\n- Ispravke za Android 5 kompatibilnost"; break;
			case 97: result = "v3.2.5 - 12.12.2014.\n- Ažurirani inicijalni podaci u aplkaciji\n- Aplikacija sada koristi READ_PHONE_STATE dozvolu zbog uređaja koji zahtevaju ovo za slanje SMS-a (Leonovo A328, LG Optimus G, ...)\n- Druge ispravke za kompatibilnost sa uređajima"; break;
			case 98: result = "v3.2.6 - 01.11.2015.\n- Ažurirani inicijalni podaci u aplkaciji"; break;
			case 99: result = "v3.2.7 - 22.02.2016.\n- Manje ispravke u radu aplikacije\n- Ažurirani inicijalni podaci u aplkaciji"; break;
			// A multi-line entry built by concatenation. Its blank line and the indented bullets
			// pass through unchanged, and in HTML each newline after the first becomes its own
			// line break.
			case 100: result = "v3.3.0 - 14.11.2016.\n" +
								"Zbog jednog broja korisnika koji su na novijim uređijma imali probleme sa slanjem SMS-a promenjen je sistem slanja tako da se koristi podrazumevana SMS aplikacija. " +
								"Oni korisnici koji nisu imali problema sa slanjem ovo podešavanje mogu vratiti na staru vrednost \"N1\" u podešavanjima aplikacije, pod stavkom \"Način slanja poruke\". " +
								"Hvala na razumevanju.\n\n" +
								" - Razne ispravke za slanje SMS poruka, podrazumevano podešavanje S1 za sve korisnike\n" +
								" - Ispravke za novije verzije Android OS-a\n" +
								" - Ažurirani inicijalni podaci u aplkaciji"; break;
			case 101: result = "v3.3.1 - 22.11.2016.\n- Za korisnike kojima se dupliraju tablice uveden način slanja S2 u podešavanjima. Ako koristite Textra aplikaciju izaberite ovaj način slanja.\n- Ažurirani inicijalni podaci u aplkaciji"; break;
			case 102: result = "v3.3.2 - 22.11.2016.\n- Ispravka za način slanja S2 u podešavanjima. Ako koristite Textra aplikaciju izaberite ovaj način slanja."; break;
			case 201: result = "v4.0.1 - 04.01.2019.\n- Ažurirana aplikacija za najnovije uređaje i verzije Android OS-a.\n\nSlanje SMS-ova od ove verzije moguće je isključivo kroz SMS aplikaciju. Ovo je ograničenje koje je uveo Google kao obavezno za sve aplikacije koje nisu SMS aplikacije (kao što je Parking Manijak). Za više informacija pogledajte sajt www.appsite.example."; break;
			case 202: result = "v4.2.0 - 08.03.2019.\n- Dodata podrška za engleski jezik\n- Ažurirani inicijalni podaci u aplkaciji\n- Ostale manje ispravke u radu aplikacije"; break;
			case 203: result = "v4.2.1 - 09.03.2019.\n- Ažurirani inicijalni podaci u aplkaciji\n- Manje ispravke u radu aplikacije"; break;
			case 204: result = "v4.3.0 - 29.03.2019.\n- Direktno slanje SMS-a ponovo podržano sa načinom slanja D1\n- Ažurirani inicijalni podaci u aplkaciji\n- Manje ispravke u radu aplikacije"; break;
			// Keys 206 to 212 carry the same notes as in the English table.
			case 206: result = "v5.0.0 - 17.07.2019.\n\nNOVO: e-vinjeta Mađarska\n\nPlatite vinjetu brzo karticom kroz Parking Manijak u samo 3 koraka:\n- unesite podatke o vinjeti\n- unesite podatke za račun\n- unesite podatke o kartici"; break;
			// Like the English table, keys 209 and 210 share one note through fall-through.
			case 209:
			case 210: result = "v5.1.0 - 02.08.2019.\n\nNOVO: e-vinjeta Mađarska\n\n- Ažurirani inicijalni podaci u aplkaciji\n- Ostale manje ispravke u radu aplikacije"; break;
			case 212: result = "v5.1.3 - 04.01.2020.\n\nOvo izdanje pozdravlja neka poboljšanja plac\u0301anja i neke opšte ispravke grešaka."; break;
			case 213: result = "v5.2.0 - 14.04.2020.\n\nOvo izdanje dodaje neka poboljšanja i opšte ispravke grešaka."; break;
			// Key 214 exists only in this table, so English users see nothing for that version.
			case 214: result = "v5.2.1 - 20.05.2020.\n\nOvo izdanje dodaje neka poboljšanja i opšte ispravke grešaka."; break;
			case 215: result = "v5.2.2 - 23.06.2020.\n\nOvo izdanje dodaje neka poboljšanja i opšte ispravke grešaka."; break;
			case 216: result = "v5.2.3 - 12.11.2020.\n\nOvo izdanje dodaje neka poboljšanja i opšte ispravke grešaka."; break;
			// Keys with no case assigned, such as gaps between versions, return the empty string,
			// which both news builders skip.
			default: result = ""; break;
		}
        // Returns the matched note or the empty string from the default case.
        return result;
    }
}
