// Stand-in for the share SDK's SocializeEntity: the entity a share belongs to (an empty bean here).
package com.umeng.socialize.bean;

/**
 * This stub has no fields, unlike the SDK's entity class.
 */
public class SocializeEntity {
}
