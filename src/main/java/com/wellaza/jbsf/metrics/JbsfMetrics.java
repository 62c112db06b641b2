/*
 * Holds one process-wide StatsD client in a static field; getClient returns null until setClient
 * runs.
 */
package com.wellaza.jbsf.metrics;

import com.timgroup.statsd.StatsDClient;

public class JbsfMetrics {

  private static StatsDClient client;

  public static StatsDClient getClient() {
    return client;
  }

  public static void setClient(StatsDClient client) {
    JbsfMetrics.client = client;
  }
}
