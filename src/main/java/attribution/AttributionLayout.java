/*
 * Carries a logo bitmap, its anchor point and a visibility flag, which can only be read through
 * getters.
 */
package attribution;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class AttributionLayout {

  private Bitmap logo;
  private PointF anchorPoint;
  private boolean visible;

  public AttributionLayout(Bitmap logo, PointF anchorPoint, boolean visible) {
    this.logo = logo;
    this.anchorPoint = anchorPoint;
    this.visible = visible;
  }

  public PointF getAnchorPoint() {
    return anchorPoint;
  }

  public Bitmap getLogo() {
    return logo;
  }

  public boolean isVisible() {
    return visible;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Equality and the hash use only the logo and the anchor point, so two layouts that differ
    // only in visibility are equal and hash alike; a null field matches only null.
    if (o == null || getClass() != o.getClass()) return false;
    AttributionLayout that = (AttributionLayout) o;
    if (logo != null ? !logo.equals(that.logo) : that.logo != null) return false;
    return anchorPoint != null ? anchorPoint.equals(that.anchorPoint) : that.anchorPoint == null;
  }

  @Override
  public int hashCode() {
    int result = logo != null ? logo.hashCode() : 0;
    result = 31 * result + (anchorPoint != null ? anchorPoint.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AttributionLayout{"
        + "logo=" + logo
        + ", anchorPoint=" + anchorPoint
        + '}';
  }
}
