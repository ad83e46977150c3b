package com.veldevel.sanlink.app.main.life.moreinstalled;

public class RefreshListView extends android.widget.ListView {
}
