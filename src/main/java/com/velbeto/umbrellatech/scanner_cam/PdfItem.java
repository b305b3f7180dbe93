package com.velbeto.umbrellatech.scanner_cam;

/**
 * A PDF of the library; MainActivity keeps a list of them.
 */
public class PdfItem {
}
