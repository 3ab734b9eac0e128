package androidx.core.kotlin;

public final class R {
  public static final class attr {
    public static final int font = 0x7f03009a;

    public static final int fontProviderAuthority = 0x7f03009c;

    public static final int fontProviderCerts = 0x7f03009d;

    public static final int fontProviderFetchStrategy = 0x7f03009e;

    public static final int fontProviderFetchTimeout = 0x7f03009f;

    public static final int fontProviderPackage = 0x7f0300a0;

    public static final int fontProviderQuery = 0x7f0300a1;

    public static final int fontStyle = 0x7f0300a2;

    public static final int fontWeight = 0x7f0300a3;
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f040000;
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f050048;

    public static final int notification_icon_bg_color = 0x7f050049;

    public static final int ripple_material_light = 0x7f050054;

    public static final int secondary_text_default_material_light = 0x7f050056;
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f06004c;

    public static final int compat_button_inset_vertical_material = 0x7f06004d;

    public static final int compat_button_padding_horizontal_material = 0x7f06004e;

    public static final int compat_button_padding_vertical_material = 0x7f06004f;

    public static final int compat_control_corner_material = 0x7f060050;

    public static final int notification_action_icon_size = 0x7f060089;

    public static final int notification_action_text_size = 0x7f06008a;

    public static final int notification_big_circle_margin = 0x7f06008b;

    public static final int notification_content_margin_start = 0x7f06008c;

    public static final int notification_large_icon_height = 0x7f06008d;

    public static final int notification_large_icon_width = 0x7f06008e;

    public static final int notification_main_column_padding_top = 0x7f06008f;

    public static final int notification_media_narrow_margin = 0x7f060090;

    public static final int notification_right_icon_size = 0x7f060091;

    public static final int notification_right_side_padding_top = 0x7f060092;

    public static final int notification_small_icon_background_padding = 0x7f060093;

    public static final int notification_small_icon_size_as_large = 0x7f060094;

    public static final int notification_subtext_size = 0x7f060095;

    public static final int notification_top_pad = 0x7f060096;

    public static final int notification_top_pad_large_text = 0x7f060097;
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f07007b;

    public static final int notification_bg = 0x7f07007c;

    public static final int notification_bg_low = 0x7f07007d;

    public static final int notification_bg_low_normal = 0x7f07007e;

    public static final int notification_bg_low_pressed = 0x7f07007f;

    public static final int notification_bg_normal = 0x7f070080;

    public static final int notification_bg_normal_pressed = 0x7f070081;

    public static final int notification_icon_background = 0x7f070082;

    public static final int notification_template_icon_bg = 0x7f070083;

    public static final int notification_template_icon_low_bg = 0x7f070084;

    public static final int notification_tile_bg = 0x7f070085;

    public static final int notify_panel_notification_icon_bg = 0x7f070086;
  }

  public static final class id {
    public static final int action_container = 0x7f09000e;

    public static final int action_divider = 0x7f090010;

    public static final int action_image = 0x7f090011;

    public static final int action_text = 0x7f09001b;

    public static final int actions = 0x7f09001c;

    public static final int async = 0x7f090026;

    public static final int blocking = 0x7f09002b;

    public static final int chronometer = 0x7f090035;

    public static final int forever = 0x7f090065;

    public static final int icon = 0x7f09006a;

    public static final int icon_group = 0x7f09006b;

    public static final int info = 0x7f09006f;

    public static final int italic = 0x7f090071;

    public static final int line1 = 0x7f090076;

    public static final int line3 = 0x7f090077;

    public static final int normal = 0x7f090086;

    public static final int notification_background = 0x7f090087;

    public static final int notification_main_column = 0x7f090088;

    public static final int notification_main_column_container = 0x7f090089;

    public static final int right_icon = 0x7f090096;

    public static final int right_side = 0x7f090097;

    public static final int tag_transition_group = 0x7f0900c4;

    public static final int text = 0x7f0900c9;

    public static final int text2 = 0x7f0900ca;

    public static final int time = 0x7f0900d1;

    public static final int title = 0x7f0900d2;
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 0x7f0a0009;
  }

  public static final class layout {
    public static final int notification_action = 0x7f0b0033;

    public static final int notification_action_tombstone = 0x7f0b0034;

    public static final int notification_template_custom_big = 0x7f0b003b;

    public static final int notification_template_icon_group = 0x7f0b003c;

    public static final int notification_template_part_chronometer = 0x7f0b0040;

    public static final int notification_template_part_time = 0x7f0b0041;
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 0x7f0e002d;
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0f00f6;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f0f00f7;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f00f9;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f0f00fc;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f0f00fe;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f0f017a;

    public static final int Widget_Compat_NotificationActionText = 0x7f0f017b;
  }

  public static final class styleable {
    public static final int[] FontFamily = {
      0x7f03009c, 0x7f03009d, 0x7f03009e, 0x7f03009f,
      0x7f0300a0, 0x7f0300a1 };

    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x7f03009a,
      0x7f0300a2, 0x7f0300a3 };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_font = 3;

    public static final int FontFamilyFont_fontStyle = 4;

    public static final int FontFamilyFont_fontWeight = 5;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;
  }
}
