// Stand-in for TaCZ's CommonAttachmentIndex: an attachment's slot type and extended-magazine level (0 = none).
package com.tacz.guns.resource.index;

import com.tacz.guns.api.item.attachment.AttachmentType;

public record CommonAttachmentIndex(AttachmentType type, int extendedMagLevel) {
}
