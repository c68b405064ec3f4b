package ru.ZalteVio.JCP.tools;

import java.net.URL;
import java.security.AccessController;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.List;
import java.util.Vector;

import ru.ZalteVio.JCP.JCP;
import ru.ZalteVio.JCP.Util.PaneDefaultProvider;
import ru.ZalteVio.JCP.pref.JCPPref;

/**
 * Periodic self-test scheduler held as a single instance; tests run in a daemon thread and on
 * demand through check(), and two failures in a row of one test turn off all further use.
 */
public final class  SelfTester implements Runnable, SelfTestable {

    /** Нет теста. */
    public static final int NO_TEST = 0;

    /** Шифрование в режиме ECB. */
    public static final int ENCRYPT_ECB = 1 << 0;

    /** Шифрование в режиме CFB. */
    public static final int ENCRYPT_CFB = 1 << 1;

    /** Шифрование в режиме CBC. */
    public static final int ENCRYPT_CBC = 1 << 2;

    /** Шифрование в режиме CTR. */
    public static final int ENCRYPT_CNT = 1 << 3;

    /** Расшифрование в режиме ECB. */
    public static final int DECRYPT_ECB = 1 << 4;

    /** Расшифрование в режиме CFB. */
    public static final int DECRYPT_CFB = 1 << 5;

    /** Расшифрование в режиме CBC. */
    public static final int DECRYPT_CBC = 1 << 6;

    /** Расшифрование в режиме CTR. */
    public static final int DECRYPT_CNT = 1 << 7;

    /** Имитовставка. */
    public static final int IMITA = 1 << 8;

    /** Имитовставка - обновление данных. */
    public static final int IMITA_STEP = 1 << 9; 

    /** Дайджест. */
    public static final int DIGEST = 1 << 10;

    /** Дайджест - обновление данных. */
    public static final int DIGEST_STEP = 1 << 11;

    /** Генерация ключевой пары цифровой подписи. */
    public static final int SIGNATURE_EL = 1 << 12;

    /** Проверка цифровой подписи. */
    public static final int VERIFY_EL = 1 << 13;

    /** Генерация ключевой пары цифровой подписи ГОСТ Р 34.10-2012 256 бит. */
    public static final int SIGNATURE_EL_2012_256_01Test = 1 << 14;

    /** Проверка цифровой подписи ГОСТ Р 34.10-2012 256 бит. */
    public static final int VERIFY_EL_2012_256_01Test = 1 << 15;

    /** Генерация ключевой пары цифровой подписи ГОСТ Р 34.10-2012 256 бит (Edward) */
    public static final int SIGNATURE_EL_2012_256_Edw = 1 << 16;

    /** Проверка цифровой подписи ГОСТ Р 34.10-2012 256 бит (Edward) */
    public static final int VERIFY_EL_2012_256_Edw = 1 << 17;

    /** Генерация ключевой пары цифровой подписи ГОСТ Р 34.10-2012 512 бит (A) */
    public static final int SIGNATURE_EL_2012_512_A = 1 << 18;

    /** Проверка цифровой подписи ГОСТ Р 34.10-2012 512 бит (A) */
    public static final int VERIFY_EL_2012_512_A = 1 << 19;

    /** Генерация ключевой пары цифровой подписи ГОСТ Р 34.10-2012 512 бит (C) */
    public static final int SIGNATURE_EL_2012_512_C_Edw = 1 << 20;

    /** Проверка цифровой подписи ГОСТ Р 34.10-2012 512 бит (C) */
    public static final int VERIFY_EL_2012_512_C_Edw = 1 << 21;

    /** Возведение в степень по модулю. Формирование общего секрета. */
    public static final int POW_MOD_EL = 1 << 22;

    /** Алгоритмы определения чисел простых. */
    public static final int TEST_PHI = 1 << 23;

    /** Проверка лицензии. */
    public static final int TEST_LICENSE = 1 << 27;

    /** Константы эллиптических кривых. */
    public static final int CONST_ELLIPTIC = 1 << 26;

    /** Константы KMTS. */
    public static final int CONST_KMTS = 1 << 25;

    /** Алгоритм хэширования ГОСТ Р 34.11 - 2012, 256 бит. */
    public static final int DIGEST_2012_256 = 1 << 29;

    /** Алгоритм хэширования ГОСТ Р 34.11 - 2012, 512 бит. */
    public static final int DIGEST_2012_512 = 1 << 30;

    /** Константы эллиптических кривых ГОСТ Р 34.10-2012, 512 бит. */
    public static final int CONST_ELLIPTIC_2012_512 = 1 << 28;

    /** Создание и проверка дайджеста структуры хранилища ключей. */
    public static final int DIGEST_STORE = 1 << 24;

    /** Самопроверка всех тестов. */
    public static final int ALL_TESTS = -1;

    /** Разделитель имен в списках тестов. */
    public static final String STRING_SEPARATOR = ";";

    /** Ключ preferences со списком классов, по которым проверяются jar-файлы. */
    public static final String STR_JAR_NAMES = "SelfTester_jar_names";

    /**
     * Preferences key with a separator-joined list of test class names that load themselves.
     */
    private static final String EXTERNAL_TESTS_KEY = "SelfTester_external_classNames";
    private static final String DEFAULT_INSTALLER_CLASSES = "ru.ZalteVio.JCP.Install.JCPInstaller;ru.ZalteVio.Crypto.JCryptoPInstaller;ru.ZalteVio.JCSP.JCSPInstaller";
    private static final String INTEGRITY_CHECK = "IntegrityCheck";
    private static final String APP_CONTEXT_CLASS = "sun.awt.AppContext";
    private static final String DISPOSE_METHOD = "dispose";
    private static final Object LOCK = new Object();
    public static final int STANDARD_PERIOD = 600000;

    /**
     * Built while the class initializes, before jcspProvider below is assigned, so the constructor
     * sees jcspProvider as null and sharedPeriod comes out true.
     */
    private static final SelfTester INSTANCE = new SelfTester();

    private static final Provider jcspProvider = getJcspProvider();

    /** Минимальное время сна между тестами, мс. */
    private static final long MIN_SLEEP = 10;

    /** Запущен ли тестер. */
    private boolean running;

    /** Имя тестового потока. */
    public static final String THREAD_NAME = "SelfTester";

    /** Поток, в котором работает тестирование. */
    Thread thread;

    /** JCP не является провайдером по умолчанию или JCSP недоступен. */
    private final boolean sharedPeriod;

    /** Список URL-адресов. */
    private final Vector jarUrls;

    /** Список тестов для выполнения. */
    private final Vector tests;

    /** Длина массива тестов. */
    private final int testsCount;
    /**
     * Index of the first jar test in tests, since jar tests sit after all other tests: testsCount
     * minus the number of jar URLs.
     */
    private int jarIndexOffset;

    /**
     * Per-test time of the last run in milliseconds, read and written only under LOCK.
     */
    private final long[] lastRunTimes;
    private final long[] periods;

    /**
     * Upper bound on one sleep of the scheduler thread, so a newly due test waits at most this
     * long.
     */
    private final long maxSleep;

    private int nextIndex = 0;
    private boolean providerRegistered = false;

    /** Приватный конструктор. */
    private SelfTester() {
        super();
        JCPLogger.subTrace("SelfTester ctor.");
        try {
            // True when the cached default-provider index is not 1 or JCSP is absent; it picks how
            // maxSleep is computed.
            sharedPeriod = PaneDefaultProvider.getDefaultProviderIndexCached(null)
                != 1
                || jcspProvider == null;

            running = true;
            nextIndex = 0;
            thread = null;

            jarUrls = loadJarUrls();

            tests = buildTestList(jarUrls, sharedPeriod);
            testsCount = tests.size();

            // Assumes every jar URL produced exactly one test at the end of the list; a mismatch
            // points checkClass at the wrong test.
            jarIndexOffset = testsCount - jarUrls.size();

            lastRunTimes = new long[testsCount];
            periods = new long[testsCount];


            // Must run after periods and lastRunTimes are allocated, because it fills both arrays.
            maxSleep = computeMaxSleep();

        } catch (Exception e) {
            // Construction runs during class initialization, so this exception surfaces to callers
            // wrapped in an initialization error.
            RuntimeException err = new SelfTesterException("SelfTester Error: tester initialization is incorrect");
            err.initCause(e);
            JCPLogger.error(err);
            stopTesting(e);
            throw err;
        }
        JCPLogger.subTrace("SelfTester ctor OK.");
    }    
       
    /**
     * Находит ссылку на jar-файл, если есть.
     * @return номер массива с такой ссылкой, или length, если ссылки нет.
     */
    private static int indexOfUrl(URL u) {
        int i = 0;
        while (i < INSTANCE.jarUrls.size()) {
	        URL url = (URL)INSTANCE.jarUrls.elementAt(i);
	        JCPLogger.subTraceFormat("[{0}] check URL: {1}", Thread.currentThread().getName(), url);
	        if (u.equals(url)) 
	    	    break;
	        i++;
        }
        return i;
    }

    /**
     * Получить провайдер JCSP.
     * @return ссылка на провайдер или null, если провайдер не найден.
     */
    private static Provider getJcspProvider() {
        Provider p;
        try {
            p = Security.getProvider("JCSP");
        } catch (Error | Exception err) {
            JCPLogger.thrown(err);
            p = null;
        }
        return p;
    }

    /** Сформировать список тестов. */
    private static Vector buildTestList(Vector jarUrls, boolean sharedPeriod)
            throws ProviderException {

        Vector result = new Vector(1595);

        // The collector fills result, in privileged mode, with the built-in tests followed by one
        // test per jar URL.
        AccessController.doPrivileged(new JarUrlCollector(sharedPeriod, result, jarUrls));
        return result;
    }

    /**
     * Запустить проверку.
     * Примечание: здесь всегда лочимся на тест, т.к. теоретически может сложиться ситуация одновременного рана теста
     * одновременно из планировщика и принудительно из check()
     */
    private void runTest(int i) throws SelfTesterException {
        // Locks on the test object so the scheduler thread and a forced check() never run the same
        // test at once.
        synchronized (tests.elementAt(i)) {
            runIfDue(i);
        }
    }

    private static void sleepQuietly(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignore) {
        }
    }

    /** Добавить тест. */
    private static void addTestName(String testName, String prefKey) {
        JCPLogger.subTraceFormat("Adding the test {0} to {1}", testName, prefKey);
        String testsList = readString(prefKey);
        if (testsList != null && testsList.length() != 0) {
            // A substring match, so a name contained in an already listed name counts as present
            // and is not added.
            if (testsList.indexOf(testName) != -1)
                return;
            testName = testsList + STRING_SEPARATOR + testName;
        }
        writeString(testName, prefKey);
    }

    /** Добавить тест, требующий самостоятельной загрузки класса.
     * @param testName имя класса теста.
     */
    public static void addExternalTest(final String testName) {
        addTestName(testName, EXTERNAL_TESTS_KEY);
    }

    /** Добавить имя теста, ответственного за проверку подписи jar-файла. */
    public static void addJarVerifyTest(String testName) {
        addTestName(testName, STR_JAR_NAMES);
    }

    /** Рассчитывает по периодам общее время задержки самопроверки */
    private long computeMaxSleep() {
        // Each lastRunTimes entry is set to now minus its period, which makes every test due at
        // once on the first pass.
        final long time = System.currentTimeMillis();
        int standartPeriodTimes = 0;
        synchronized (LOCK) {
            for (int i = 0; i < testsCount; i++) {
                periods[i] = ((SelfTested) tests.elementAt(i)).getPeriod();
                if (periods[i] == STANDARD_PERIOD)
                    standartPeriodTimes++;
                lastRunTimes[i] = time - periods[i];
            }
        }

        if (!sharedPeriod) {
            // Spreads one standard period across the tests; for example 600000 ms and 60 tests
            // give a sleep of at most 10000 ms.
            return STANDARD_PERIOD / testsCount;
        } else {
            // Divides by the number of tests with the standard period; if there are none this
            // throws ArithmeticException.
            return STANDARD_PERIOD / standartPeriodTimes;
        }
    }
    
    /**
     * Запустить проверку, если прошло достаточно времени с последнего запуска.
     *
     * ВНИМАНИЕ: не использовать напрямую! Только через runTest()!
     */
    private void runIfDue(final int i) {
       final long time = System.currentTimeMillis();
       SelfTested test = (SelfTested) tests.elementAt(i);
       boolean runTest;
       synchronized (LOCK) {
           // Written as a difference rather than comparing sums, so the due check holds even near
           // overflow of the timestamps.
           runTest = time - lastRunTimes[i] - periods[i] >= 0;
       }
       if (runTest) {
           try {
               test.run();
           } catch (SelfTesterException e) {
               // Повторить проверку один раз
               try {
                   // One retry; only a second failure in a row stops the tester, and the first
                   // exception is rethrown.
                   test.run();
               } catch (SelfTesterException e2) {
                   // Второй сбой подряд - остановить тестирование
                   stopTesting("test " + i + " crashed twice");
                   throw e;
               }
           }
       }

       synchronized (LOCK) {
           // Set only after a run, so calling runTest on a test that is not due keeps its
           // schedule.
           if (runTest)
               lastRunTimes[i] = System.currentTimeMillis();
       }

    }    
    
    /** Остановить проверку. */
    private static void stopTesting(String tcrash) {
            if (tcrash != null) JCPLogger.fatal(tcrash);
        synchronized(LOCK) { INSTANCE.running = false; }                
    }

    /** Удалить тест ИЗ PREFERENCES */
    private static void removeTestName(final String testName, String prefKey) {
        JCPLogger.subTraceFormat("Removing the test: {0} from {1}", testName, prefKey);
        
        String testsList = readString(prefKey);
        if (testsList == null)
            return;
        
        // Сузить исходную строку, исключив testName, и записать получившуюся строку в preferences
        String[] testsArray = testsList.split(STRING_SEPARATOR);
        final int testsAmount = testsArray.length;
        int testThatMustExcl = -1;
        for (int i = 0; i < testsAmount; i++)
            if (testsArray[i].equals(testName)) testThatMustExcl = i;
        if (testThatMustExcl == -1) {
            JCPLogger.error("Illegal test name to remove from SelfTester");
            return;
        }
        
        // Rebuilds the list without the excluded entry, putting a separator only between the names
        // that remain.
        testsList = ""; // новое значение параметра
        for (int i = 0; i < testsAmount; i++) {
            // если удаляется первый тест - пропустить его вместе с разделителем
           if (testThatMustExcl == 0 && i == 0) 
                continue;
            // формирование списка всех имен тестов кроме выкинутого
            if (i != testThatMustExcl)
                testsList += testsArray[i];
            // добавить разделитель если сам тест не последний или не предпоследний (тогда добавлять разделитель не нужно)
           if (testThatMustExcl == (testsAmount - 1) && i == (testsAmount - 2))
                break;
            if (i != testThatMustExcl - 1 && i != testsAmount - 1)
                testsList += SelfTester.STRING_SEPARATOR;
        }
        writeString(testsList, prefKey);        
    }
    
   /**
     * Загрузить поочерёдно в безопасной области все актуальные классы для тестов,
     * определённые в preferences, и добавить URL их jar-файлов в список.
     */
    static void loadJarTests(String JarsString, Vector jarUrls, List loadedClassNames) {
        if (JarsString == null || JarsString.length() == 0) {
               return;
        }
        JCPLogger.subTrace("SelfTester parameter: ", JarsString);
            
        // массив полных имен классов тестов без повторов
        final String[] successfulReadJarTestArray;
        // массив полных имен классов тестов
        final String[] JarsStringArray = JarsString.split(SelfTester.STRING_SEPARATOR);
        // уникальность имен: если размер отличается от исходного массива, сообщить об ошибке
        successfulReadJarTestArray = Array.avoidRepeats(JarsStringArray);
        // Duplicates are only logged; the loop below uses the list with repeats removed.
        if (JarsStringArray.length != successfulReadJarTestArray.length) {
           JCPLogger.error("Jar list contains repeats");
        }
        
        for (int i = 0; i < successfulReadJarTestArray.length; i++) {
            String className = successfulReadJarTestArray[i];

            // если тест уже был добавлен
            if (loadedClassNames.contains(className))
                continue;

            JCPLogger.subTrace("Get class url for name: ", className);
            try {
                // Чтение класса для обнаружения URL
                Class jarClass = Class.forName(className);
                URL jarClassURL = JarChecker.getClassURL(jarClass);
                // The URL is added even if getClassURL returned null, so jarUrls may hold null
                // entries.
                jarUrls.add(jarClassURL);
                JCPLogger.subTraceFormat("{0} added to SelfTester", jarClassURL);
                loadedClassNames.add(className);
            } catch (ClassNotFoundException e2) {
                // Пропустить класс, если он не найден
                JCPLogger.ignoredException(e2);
            } 
        } // for
    } // loadJarTests

    /** Остановить проверку. */
    private static void stopTesting(Throwable tcrash) {
        if (tcrash != null) JCPLogger.fatal(tcrash);
        synchronized(LOCK) { INSTANCE.running = false; }
    }

    /** Создать тест. */
    static SelfTested createTest(String className) {

        SelfTested test = null;

        String error = "Illegal access to the class to be tested";
        Exception catchedEx = null;

        try {            
            Class testClass = Class.forName(className);
            // Needs a public no-argument constructor; returns null on any failure, which callers
            // must handle.
            test = (SelfTested) testClass.newInstance();

        } catch (ClassCastException | ClassNotFoundException ex) {
            error = "Illegal class name to test";
            catchedEx = ex;
        } catch (InstantiationException ex) {
            error = "The specified class cannot produce any objects";
            catchedEx = ex;
        } catch (IllegalAccessException ex) {
            catchedEx = ex;
        }
        if (catchedEx != null)
            JCPLogger.error(error, catchedEx);

        return test;
    }
    
    /** Загружает список jar-файлов. */
    private static void ensureJarsLoaded () {
        // Called while holding the jarUrls lock from checkClass, so only one thread fills the list
        // again.
        if (INSTANCE.jarUrls.isEmpty()) {
            JCPLogger.subTraceFormat("[{0}] empty jar list!", Thread.currentThread().getName());
            Vector jarUrls = loadJarUrls();

            INSTANCE.jarUrls.addAll(jarUrls);
            JCPLogger.subTraceFormat("[{0}] jar list: {1}", Thread.currentThread().getName(), INSTANCE.jarUrls.size());
            // The offset is computed again because testsCount stays fixed while the URL list may
            // have grown.
            INSTANCE.jarIndexOffset = INSTANCE.testsCount - INSTANCE.jarUrls.size();
        }
    }

    /** Записать параметр в preferences.
     * @param testName имя теста.
     */
    private static void writeString(String testName, String prefKey) {
        new JCPPref(SelfTester.class).put(prefKey, testName);
    }

    /**
     * Проверить состояние тестера и при необходимости запустить поток тестирования.
     * @throws SelfTesterException исключение при запуске теста
     */
  public static void check() throws SelfTesterException
  {
    // On Android every check is skipped, so no provider registration, thread start or crash status
    // is checked there.
    if ( !Platform.isAndroid )
    {
      if ( INSTANCE == null )
      {
        RuntimeException err = new SelfTesterException("SelfTester Error: tester initialization is incorrect");        
        stopTesting(err);
        throw err;
      }
      if (!INSTANCE.providerRegistered)
      {
        Provider jcpProvider = Security.getProvider("JCP");
        // A provider named JCP of a different class is treated as absent, and this class is added.
        if ((jcpProvider == null) || (!jcpProvider.getClass().equals(JCP.class)))
        {
          Security.addProvider(new JCP());
          jcpProvider = Security.getProvider("JCP");
          if ((jcpProvider != null) && (jcpProvider.getClass().equals(JCP.class)))
          {
            INSTANCE.providerRegistered = true;
          }
        }
        else
        {
          INSTANCE.providerRegistered = true;
        }
        if (!INSTANCE.providerRegistered)
          throw new ProviderException("Provider JCP not found!");
      }
      boolean tcrash;
      synchronized (LOCK)
      {
        // running becomes false only through stopTesting, and nothing shown sets it back, so the
        // failure is permanent.
        tcrash = ! INSTANCE.running;
      }
      if (tcrash)
      {
        throw new SelfTesterException("SelfTester Error: some test crashed twice in a row, usage of JCP is no longer available");
      }
      // startThread checks again under LOCK, so racing callers start at most one thread.
      if (INSTANCE.thread == null)
      {
        INSTANCE.startThread();        
      }
      if ((INSTANCE.thread == null) || !INSTANCE.thread.isAlive())
      {
        RuntimeException err = new SelfTesterException("Tester is DEAD");
        stopTesting(err);
        throw err;
      }
    }
  }

    /**
     * Выполнить тесты, заданные битовой маской.
     * @param testCount битовая маска из набора констант.
     * @throws SelfTesterException исключение при запуске теста
     */
    public static void check(int testCount) throws SelfTesterException {
        check();

        // Bit 31 makes the mask negative, so ALL_TESTS (-1) is rejected here; bit i selects test
        // i, and when i reaches 32 the shift wraps around.
        if(testCount < 0)        
            throw new SelfTesterException("SelfTester Error: wrong index for check() parameter");
                
        for (int i = 0; i < INSTANCE.testsCount; i++) {
            int id = 1 << i;
            if ((id & testCount) != 0)
                INSTANCE.runTest(i);
        }        
    }


    /**
     * Check class integrity.
     * Проверить jar с заданным классом.
     * 
     * @param clTag класс, по коду которого определяется соответствующий jar-файл для проверки.
     * @throws SelfTesterException исключение в случае ошибки в тесте на целостность файлов.
     */
    public static void checkClass(Class clTag) throws SelfTesterException {
        check();

        if(Platform.isAndroid) return;
        URL url;
        try {
            url = JarChecker.getClassURL(clTag);
            JCPLogger.subTraceFormat("[{0}] class: {1}, URL: {2}", Thread.currentThread().getName(), clTag.getCanonicalName(), url);
            
            if(url == null)
                return;

            // Актуализировать список
            synchronized (INSTANCE.jarUrls) {
                ensureJarsLoaded();
            }
            // Проверить, существует ли проверка подписи с таким URL
            int i = indexOfUrl(url);
            // A URL not in the list means this class belongs to no registered jar and is treated
            // as corrupted.
            if(INSTANCE.jarUrls.size() == i)
                throw new Exception("URL is incorrect: " + clTag.getCanonicalName());
            
            // Тесты jar-файлов расположены после остальных тестов

	        INSTANCE.runTest(i + INSTANCE.jarIndexOffset);    	    
 
        } catch (Exception tcrash) {
            JCPLogger.fatal("Corrupted: "+clTag.getName(), tcrash);
            throw new SelfTesterException(tcrash.getMessage(), tcrash);
        }
    }   
    
    /** Запустить поток тестера. */
    private void startThread() {
        synchronized (LOCK) {
            if (running && thread == null) {
                JCPLogger.subTrace("Start tester thread");

                thread = new Thread(this);
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.setName(THREAD_NAME);
                // The handler is installed after start, so an exception thrown right after the
                // thread starts can miss it.
                thread.start();
	            thread.setUncaughtExceptionHandler(new TesterExceptionHandler(this));
            }
        }
    }

    /** Вычисление интервала до следующего теста. */
    private long nextDelay() {

       long t = System.currentTimeMillis();
       long delay = 0;
       synchronized (LOCK) {
          // Picks the test whose due time comes first; the delay is negative when it is overdue.
          nextIndex = -1;
          for (int i = 0; i < testsCount; i++) {
              if (i==0) {
                  delay = lastRunTimes[i]+periods[i]-t;
                  nextIndex = i;
              }
             long look = lastRunTimes[i]+periods[i]-t;
             if (look < delay) {
                 nextIndex = i;
                 delay = look;
             }
          }
          // Caps the sleep at maxSleep so tests added or forced in the meantime are not left
          // waiting long.
          return delay >= maxSleep ? maxSleep : delay;
       }
    }

    /** Формирует список URL-адресов jar-файлов для последующего их использования в тестах целостности.
     * @return лист URL-адресов
     */
    private static Vector loadJarUrls() {
        Vector urls = new Vector(1);
        if (!Platform.isAndroid) {
            // Reads the jar list in privileged mode, since it accesses preferences and class
            // locations.
            AccessController.doPrivileged(new JarListLoader(urls));
        }

        return urls;
    }

    /** Вернуть количество тестов. */
    public static int getTestsAmount() {
        return INSTANCE.testsCount;
    }

    /** Считать параметр preferences.
     * @param testName параметр.
     * @return результат.
     */
    public static String readString(final String testName) {
        // Returns null when the key is not set.
        return new JCPPref(SelfTester.class).get(testName, null);
    }

    /** Удалить тест, требующий самостоятельной загрузки класса.
     * @param testName имя класса теста.
     */
    public static void removeExternalTest(final String testName) {
        removeTestName(testName, EXTERNAL_TESTS_KEY);
    }

    /** Удалить имя теста, ответственного за проверку подписи jar-файла. */
    public static void removeJarVerifyTest(String testName) {
        removeTestName(testName, STR_JAR_NAMES);
    }

    /** Выполнять в цикле тесты по мере наступления их сроков. */
    @Override
    public void run() {
        JCPLogger.subTrace("SelfTester run.");
        boolean tokay;
        synchronized(LOCK) { tokay = running; }

        while (tokay) {
            final long delay = nextDelay();
            int localIndex;
            synchronized (LOCK) {
                localIndex = nextIndex;
            }
            try {
                // Если задержка больше 10 мс, то засыпать на это время
                if (delay > MIN_SLEEP)
                    sleepQuietly(delay);
                else
                    //Если меньше(<=), спать минимальное время
                    sleepQuietly(MIN_SLEEP);

                // Runs whichever test was chosen; runIfDue skips it again if it is not due yet.
                runTest(localIndex);
            } catch (SelfTesterException e) {
                // Вывести номер упавшего теста.
                JCPLogger.error("SelfTester's test failed: №", localIndex);
                JCPLogger.error(e);
            }
            // Re-read under LOCK so a stop from a test or another thread ends the loop.
            synchronized(LOCK) { tokay = running; }
        }
    } // run  
    
}
