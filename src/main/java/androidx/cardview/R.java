package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f03006b;

    public static final int cardCornerRadius = 0x7f03006c;

    public static final int cardElevation = 0x7f03006d;

    public static final int cardMaxElevation = 0x7f03006e;

    public static final int cardPreventCornerOverlap = 0x7f03006f;

    public static final int cardUseCompatPadding = 0x7f030070;

    public static final int cardViewStyle = 0x7f030071;

    public static final int contentPadding = 0x7f0300c4;

    public static final int contentPaddingBottom = 0x7f0300c5;

    public static final int contentPaddingLeft = 0x7f0300c6;

    public static final int contentPaddingRight = 0x7f0300c7;

    public static final int contentPaddingTop = 0x7f0300c8;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f05002a;

    public static final int cardview_light_background = 0x7f05002b;

    public static final int cardview_shadow_end_color = 0x7f05002c;

    public static final int cardview_shadow_start_color = 0x7f05002d;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f060050;

    public static final int cardview_default_elevation = 0x7f060051;

    public static final int cardview_default_radius = 0x7f060052;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f0e000c;

    public static final int CardView = 0x7f0e00c4;

    public static final int CardView_Dark = 0x7f0e00c5;

    public static final int CardView_Light = 0x7f0e00c6;

    private style() {}
  }

  public static final class styleable {
    /**
     * <p>These are the attributes that are declared in the {@link
     * R.attr} and can be used in the CardView.
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f03006b,
      0x7f03006c,
      0x7f03006d,
      0x7f03006e,
      0x7f03006f,
      0x7f030070,
      0x7f0300c4,
      0x7f0300c5,
      0x7f0300c6,
      0x7f0300c7,
      0x7f0300c8
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_android_minHeight = 1;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_android_minWidth = 0;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#cardBackgroundColor} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_cardBackgroundColor = 2;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#cardCornerRadius} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_cardCornerRadius = 3;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#cardElevation} attribute's value can be found in the {@link
     * #CardView} array.
     */
    public static final int CardView_cardElevation = 4;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#cardMaxElevation} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_cardMaxElevation = 5;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#cardPreventCornerOverlap} attribute's value can be found in
     * the {@link #CardView} array.
     */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#cardUseCompatPadding} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#contentPadding} attribute's value can be found in the {@link
     * #CardView} array.
     */
    public static final int CardView_contentPadding = 8;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#contentPaddingBottom} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_contentPaddingBottom = 9;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#contentPaddingLeft} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_contentPaddingLeft = 10;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#contentPaddingRight} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_contentPaddingRight = 11;

    /**
     * <p>This symbol is the offset where the {@link
     * R.attr#contentPaddingTop} attribute's value can be found in the
     * {@link #CardView} array.
     */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
