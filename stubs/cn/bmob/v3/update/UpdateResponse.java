/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.update.UpdateResponse: the details of a newer version.
 * The stand-in update agent never finds one, so it passes null.
 */
package cn.bmob.v3.update;

public class UpdateResponse {
}
