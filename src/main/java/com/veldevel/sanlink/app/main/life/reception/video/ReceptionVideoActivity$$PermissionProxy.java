/*
 * Routes runtime permission results for ReceptionVideoActivity by request code, calling its grant
 * or denial handler; any code other than 1 is ignored.
 */
package com.veldevel.sanlink.app.main.life.reception.video;

import com.zhy.m.permission.PermissionProxy;

public class ReceptionVideoActivity$$PermissionProxy implements PermissionProxy<ReceptionVideoActivity>
{
    
    @Override
    public void grant(ReceptionVideoActivity source, int requestCode)
    {
        // Code 1 matches REQUEST_PERMISSION_AUDIO in the activity.
        switch(requestCode){
            case 1:source.requestAudioSuccess();
            break;
            default:break;
        }
    }
    
    @Override
    public void denied(ReceptionVideoActivity source, int requestCode)
    {
        switch(requestCode){
            case 1:source.requestAudioFailed();
            break;
            default:break;
        }
    }
}
