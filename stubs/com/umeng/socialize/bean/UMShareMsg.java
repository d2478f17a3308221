// Stand-in for the share SDK's UMShareMsg: a message to share (an empty bean here).
package com.umeng.socialize.bean;

/**
 * This stub has no fields, unlike the SDK's message class, which carries the shared text and
 * media.
 */
public class UMShareMsg {
}
