// Stand-in for the Umeng demo's share helper: only used as a field type.
package com.example.umengdemo.utils;

public class UmengShareUtils {
}
