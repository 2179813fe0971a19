package pl.renlabex.fotkomat;

public final class R {
    public static final class array {
        public static final int dummy_albums=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f050003;
        public static final int defaultText=0x7f050001;
        public static final int fotkowy=0x7f050000;
        public static final int fotkowyLight=0x7f050005;
        public static final int fotkowyVeryLight=0x7f050004;
        public static final int inputHint=0x7f050002;
    }
    public static final class drawable {
        public static final int albumsbutton=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bgdefault=0x7f020002;
        public static final int button=0x7f020003;
        public static final int button_disabled=0x7f020004;
        public static final int button_pressed=0x7f020005;
        public static final int camerabutton=0x7f020006;
        public static final int divider=0x7f020007;
        public static final int fotkomat=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int loginbutton=0x7f02000a;
        public static final int logo=0x7f02000b;
        public static final int profilebutton=0x7f02000c;
        public static final int savebutton=0x7f02000d;
        public static final int statfotkomat=0x7f02000e;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0a0010;
        public static final int LinearLayout03=0x7f0a0002;
        public static final int RelativeLayout01=0x7f0a0009;
        public static final int RelativeLayout02=0x7f0a000c;
        public static final int btnAlbumy=0x7f0a000b;
        public static final int btnCamera=0x7f0a000e;
        public static final int btnLogin=0x7f0a0008;
        public static final int btnProfile=0x7f0a0004;
        public static final int btnSend=0x7f0a0016;
        public static final int checkShowPassword=0x7f0a0007;
        public static final int editDescription=0x7f0a0015;
        public static final int editLogin=0x7f0a0005;
        public static final int editPassword=0x7f0a0006;
        public static final int img=0x7f0a000f;
        public static final int imgDivider=0x7f0a000d;
        public static final int imgFotkomat=0x7f0a0001;
        public static final int include01=0x7f0a000a;
        public static final int layoutHeader=0x7f0a0000;
        public static final int mnuLogout=0x7f0a0017;
        public static final int progressLoadingImage=0x7f0a0011;
        public static final int spinnerAlbumsList=0x7f0a0013;
        public static final int textView1=0x7f0a0012;
        public static final int txtLogin=0x7f0a0003;
        public static final int txtSpinner=0x7f0a0014;
    }
    public static final class layout {
        public static final int header=0x7f030000;
        public static final int login=0x7f030001;
        public static final int main=0x7f030002;
        public static final int upload=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class string {
        public static final int Login_login=0x7f060005;
        public static final int Login_password=0x7f060006;
        public static final int Login_showPassword=0x7f060007;
        public static final int Login_signin=0x7f060008;
        public static final int Main_chooseFromAlbums=0x7f060002;
        public static final int Main_divider=0x7f060004;
        public static final int Main_takePicture=0x7f060003;
        public static final int Upload_uploadSuccess=0x7f06000b;
        public static final int Upload_uploadingError=0x7f060009;
        public static final int Upload_uploadingInterruted=0x7f06000a;
        public static final int app_name=0x7f060000;
        public static final int app_version=0x7f060001;
    }
    public static final class style {
        public static final int Button=0x7f080001;
        public static final int RenlabexTheme=0x7f080000;
    }
    public static final class xml {
        public static final int button_selector=0x7f040000;
    }
}
