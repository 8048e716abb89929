/*
 * Holds five nullable values, a count, a timestamp, a label, a flag and an extra string, all given
 * at construction and changeable through setters.
 */
package hu.alvivia.vonatinfo2.model;

public final class Params {

  private Long timestamp;
  private String label;
  private Integer count;
  private Boolean flag;
  private String extra;

  public Params(Integer count, Long timestamp, String label, Boolean flag, String extra) {
    this.count = count;
    this.timestamp = timestamp;
    this.label = label;
    this.flag = flag;
    this.extra = extra;
  }

  /**
   * Passes p's fields through the main constructor, so the copy refers to the same Long, String
   * and Boolean objects; these are immutable, so a setter on one object does not change the other.
   * p must not be null.
   */
  public Params(Params p) {
    this(p.count, p.timestamp, p.label, p.flag, p.extra);
  }


  public Long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Integer getCount() {
    return count;
  }

  public void setCount(Integer count) {
    this.count = count;
  }

  public Boolean getFlag() {
    return flag;
  }

  public void setFlag(Boolean flag) {
    this.flag = flag;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }


}
