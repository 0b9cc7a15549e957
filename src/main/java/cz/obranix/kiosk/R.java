package cz.obranix.kiosk;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130968580;

    public static int rs_background = 2130968583;

    public static int rs_on_primary = 2130968584;

    public static int rs_on_surface = 2130968585;

    public static int rs_on_surface_soft = 2130968586;

    public static int rs_outline = 2130968587;

    public static int rs_primary = 2130968588;

    public static int rs_status_bar = 2130968589;

    public static int rs_surface = 2130968590;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131099655;

    public static int ic_launcher_foreground = 2131099656;

    public static int outline_arrow_back_24 = 2131099670;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131361792;

    public static int ic_launcher_foreground = 2131361793;

    public static int ic_launcher_round = 2131361794;
  }

  public static final class string {
    private string() {}

    public static int admin_change_pin_button = 2131492864;

    public static int admin_change_pin_title = 2131492865;

    public static int admin_confirm_pin_label = 2131492866;

    public static int admin_exit = 2131492867;

    public static int admin_export_logs = 2131492868;

    public static int admin_kiosk_url_label = 2131492869;

    public static int admin_log_export_failed = 2131492870;

    public static int admin_logs_exported = 2131492871;

    public static int admin_menu_title = 2131492872;

    public static int admin_new_pin_label = 2131492873;

    public static int admin_open_android_launcher = 2131492874;

    public static int admin_open_android_settings = 2131492875;

    public static int admin_pin_changed = 2131492876;

    public static int admin_pin_mismatch = 2131492877;

    public static int admin_pin_too_short = 2131492878;

    public static int admin_qr_applied = 2131492879;

    public static int admin_qr_applied_with_version_warning = 2131492880;

    public static int admin_qr_camera_permission_denied = 2131492881;

    public static int admin_qr_invalid_format = 2131492882;

    public static int admin_qr_invalid_pin = 2131492883;

    public static int admin_qr_invalid_url = 2131492884;

    public static int admin_restart_app = 2131492885;

    public static int admin_save_url = 2131492886;

    public static int admin_scan_qr_button = 2131492887;

    public static int admin_toggle_ignore_ssl_errors = 2131492888;

    public static int admin_toggle_lock_power_button = 2131492889;

    public static int admin_toggle_lock_task_enabled = 2131492890;

    public static int app_name = 2131492894;

    public static int enter_pin = 2131492909;

    public static int error_auth_timeout = 2131492910;

    public static int error_code_label = 2131492911;

    public static int error_dns_failure = 2131492912;

    public static int error_http_client_error = 2131492913;

    public static int error_navigation_blocked = 2131492914;

    public static int error_network_unavailable = 2131492915;

    public static int error_server_unavailable = 2131492916;

    public static int error_ssl_error = 2131492917;

    public static int error_unexpected_redirect = 2131492918;

    public static int error_webview_crash = 2131492919;

    public static int frame_back = 2131492920;

    public static int frame_screen_resets_in = 2131492921;

    public static int incorrect_pin = 2131492923;

    public static int kiosk_connecting = 2131492925;

    public static int kiosk_not_configured = 2131492926;

    public static int retry = 2131493006;
  }

  public static final class style {
    private style() {}

    public static int Theme_ReleaseStationKiosk = 2131558409;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131689472;

    public static int data_extraction_rules = 2131689473;

    public static int device_admin_policies = 2131689474;
  }
}
