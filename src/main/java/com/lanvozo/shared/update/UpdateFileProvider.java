/*
 * FileProvider subclass with no members of its own, giving update files a distinct provider class.
 */
package com.lanvozo.shared.update;

import androidx.core.content.FileProvider;

public final class UpdateFileProvider extends FileProvider {
}
