/*
 * ORMLite-mapped row of the Advert table holding a path, size, version, url, keep time, and start
 * and end times.
 */
package com.solnonor.in.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Advert")
public class Advert {

  /**
   * The database assigns this key on create, so a new Advert should leave it null.
   */
  @DatabaseField(generatedId = true)
  public Integer id;
  @DatabaseField
  public String path;
  @DatabaseField
  public String size;
  @DatabaseField
  public String version;
  @DatabaseField
  public String url;
  @DatabaseField
  public Integer keep_time;
  @DatabaseField
  public long start_time;
  @DatabaseField
  public long end_time;
}
