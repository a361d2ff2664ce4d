package com.velrevio.voicemessage.model;

/**
 * The voice message a player is bound to: its cache key (filePath), remote url, duration in
 * milliseconds and the auth token used to download it.
 */
public class Vm {
  private String filePath;
  private String url;
  private int duration;
  private String token;

  public Vm(String filePath, String url, int duration, String token) {
    this.filePath = filePath;
    this.url = url;
    this.duration = duration;
    this.token = token;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getUrl() {
    return url;
  }

  public int getDuration() {
    return duration;
  }

  public String getToken() {
    return token;
  }
}
