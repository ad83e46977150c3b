/*
 * Two screen orientations that QRToViewPointTransformer uses to choose its coordinate mapping.
 */
package com.veldevel.sanlink.app.common.qrcode.view;

public enum Orientation {
	PORTRAIT, LANDSCAPE
}
