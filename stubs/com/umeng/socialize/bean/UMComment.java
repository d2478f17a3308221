// Stand-in for the share SDK's UMComment: a comment to post (an empty bean here).
package com.umeng.socialize.bean;

/**
 * This stub has no fields, unlike the SDK's comment class, which carries the comment's content.
 */
public class UMComment {
}
