package com.zidingyi;

// Only a field type in TaoCanXiangQing; nothing calls it.
public class HorizontialListView {
}
