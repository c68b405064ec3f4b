package ru.taltavia.faktura.multibank;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.taltavia.faktura.avtogradbank";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "avtogradbankProd";
  public static final int VERSION_CODE = 414;
  public static final String VERSION_NAME = "4.5.4";
  // Fields from the variant
  public static final String FLAVOR_scheme = "prod";
  public static final String FLAVOR_bank = "avtogradbank";
}
