package net.welsarix.doujin.a47;

public final class R {
    public static final class animator {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int zoom_fade_in=0x7f040002;
        public static final int zoom_fade_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bar=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int close=0x7f020002;
        public static final int facebook_icon=0x7f020003;
        public static final int fb=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int repeat_bg=0x7f020006;
        public static final int seek_bar_drawable=0x7f020007;
        public static final int splash=0x7f020008;
        public static final int thumb=0x7f020009;
    }
    public static final class id {
        public static final int ConnectWebText=0x7f070006;
        public static final int FacebookShareButton=0x7f070008;
        public static final int LastPageText=0x7f070005;
        public static final int LatestText=0x7f070009;
        public static final int LikeText=0x7f070007;
        public static final int Othergrid=0x7f07000a;
        public static final int blog_entry_view=0x7f070000;
        public static final int contentPager=0x7f070001;
        public static final int gridview=0x7f070002;
        public static final int imageViewSeekBar=0x7f070003;
        public static final int imageViewTopBar=0x7f07000c;
        public static final int splashBar=0x7f070004;
        public static final int splashImg=0x7f07000b;
    }
    public static final class layout {
        public static final int blog_entry_small=0x7f030000;
        public static final int image_view_pager=0x7f030001;
        public static final int main=0x7f030002;
        public static final int seekbar=0x7f030003;
        public static final int share_page=0x7f030004;
        public static final int splash=0x7f030005;
        public static final int topbar=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int blog_offline=0x7f05000e;
        public static final int connect_to_internet=0x7f050006;
        public static final int fb_auth_cancel=0x7f05000d;
        public static final int fb_auth_fail=0x7f05000b;
        public static final int fb_connect_fail=0x7f05000c;
        public static final int last_page=0x7f050004;
        public static final int like_this=0x7f050005;
        public static final int other_comics=0x7f050007;
        public static final int package_name=0x7f050001;
        public static final int publication_page_url=0x7f050002;
        public static final int read_comic=0x7f050008;
        public static final int share_fail=0x7f05000a;
        public static final int shared_to_fb=0x7f050009;
        public static final int splashScaleType=0x7f050003;
    }
    public static final class style {
        public static final int seekBarStyle=0x7f060000;
    }
}
