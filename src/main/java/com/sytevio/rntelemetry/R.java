package com.sytevio.rntelemetry;

public final class R {
  private R() {}
}
