package com.nornera.android.ads;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.List;

import adserver.AdServer;

/**
 * Before each test: starts the stand-in ad server, points the SDK at it (nornera.adserver.url)
 * and starts the SDK with TestSupport.ADS_KEY. After it: stops the server.
 */
public class AdServerRule extends ExternalResource
{
  private AdServer server;

  @Override
  protected void before() throws IOException
  {
    server = AdServer.start();
    System.setProperty("nornera.adserver.url", server.baseUrl());
    TestSupport.initSdk();
  }

  @Override
  protected void after()
  {
    System.clearProperty("nornera.adserver.url");
    server.stop();
  }

  /**
   * The server's address, {@code http://127.0.0.1:PORT}.
   */
  public String baseUrl()
  {
    return server.baseUrl();
  }

  /**
   * The ad_for request bodies received so far, in order.
   */
  public List<String> requests()
  {
    return server.requests();
  }

  /**
   * The query strings of the hits of one kind received so far, in order.
   */
  public List<String> hits(String kind)
  {
    return server.hits(kind);
  }

  /**
   * The hits of one kind once there are count of them, or after 20 s.
   */
  public List<String> awaitHits(String kind, int count)
  {
    TestSupport.await(() -> server.hits(kind).size() >= count);
    return server.hits(kind);
  }

  /**
   * Stops the server before the test ends.
   */
  public void stop()
  {
    server.stop();
  }
}
