/*
 * Empty FileProvider subclass; all behaviour comes from androidx FileProvider.
 */
package com.lanvelin.statussaver.downloadstatus;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
