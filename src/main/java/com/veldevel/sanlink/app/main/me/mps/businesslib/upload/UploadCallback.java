/*
 * Reports upload progress for one material: transferred and total size, speed, phase and error
 * flag.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import com.veldevel.sanlink.app.main.me.mps.entity.Material;

public interface UploadCallback {
    void uploading(Material bean, long transferringSize, long totalSize, long speed, int
            phase, boolean hasError);

}
