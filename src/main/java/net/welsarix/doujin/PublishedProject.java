/*
 * Plain data holder for one published project: eight public string fields whose names double as
 * the JSON keys when Gson maps the latest-projects response into an array of these objects.
 */
package net.welsarix.doujin;

public class PublishedProject {
  public String title;
  public String icon;
  public String splash;
  public String icon_thumb;
  public String splash_thumb;
  public String description;
  public String androidLink;
  public String iosLink;

  public PublishedProject(
      String title, String icon, String splash, String icon_thumb, String splash_thumb,
      String description, String androidLink, String iosLink) {
    this.title = title;
    this.icon = icon;
    this.splash = splash;
    this.icon_thumb = icon_thumb;
    this.splash_thumb = splash_thumb;
    this.description = description;
    this.androidLink = androidLink;
    this.iosLink = iosLink;
  }
}
