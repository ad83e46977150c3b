/*
 * Loads the emoji names and texts once from two string arrays into a single shared instance. It
 * maps a name to its list index, its text and an image resource. Images are looked up in mipmap as
 * img_face_N, where N is the 1-based list position, with a default chat image as fallback.
 */
package com.veldevel.sanlink.util;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.net.Face;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Function:  表情工具类
 */

public class FaceUtil {
    private static final String TAG = "FaceUtil";
    private List<String> mNameList;
    private List<Face> mFaceList;

    private static volatile FaceUtil mInstance;

    private Context mContext;

    /**
     * Double-checked locking on the volatile field, using DataManager.class as the lock; only the
     * first caller's context is kept, as its application context.
     */
    public static FaceUtil getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (DataManager.class) {
                if (mInstance == null) {
                    mInstance = new FaceUtil(mContext == null ? null : mContext.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private FaceUtil(Context mContext){
        this.mContext = mContext;
        init(mContext);
    }

    private void init(Context context){
        if (mFaceList == null || mNameList == null) {
            // The text array needs at least as many entries as the name array; entry i of each
            // forms face i.
            String[] name = context.getResources().getStringArray(R.array.face_name);
            String[] text = context.getResources().getStringArray(R.array.face_text);
            mNameList = new ArrayList<>();
            mFaceList = new ArrayList<>();
            for(int i = 0, count = name.length; i < count; ++i){
                mNameList.add(name[i]);
                Face face = new Face();
                face.setName(name[i]);
                face.setText(text[i]);
                // Position is i + 1, so face 0 uses img_face_1.
                face.setResId(getResId(i+1));
                mFaceList.add(i, face);
            }
        }
    }

    public List<String> getNameList() {
        return mNameList;
    }

    public List<Face> getFaceList() {return mFaceList;}

    public int index(String name) {
        if(mNameList != null) {
            return mNameList.indexOf(name);
        }
        return -1;
    }

    public String getText(String name) {
        int index = index(name);
        // An unknown name gives index -1 and so an empty string.
        Face face = index >= 0 ? mFaceList.get(index) : null;
        if(face != null){
            return face.getText();
        }
        return "";
    }

    public int getResId(String name){
        int index = index(name);
        Log.i(TAG,"getResId,index="+index+",name="+name);
        // An unknown name gives index -1, so position 0 is looked up; if that resource is missing,
        // the default image is returned.
        return getResId(index + 1);
    }

    public int getResId(int position){
        String resName = String.format(Locale.getDefault(),"img_face_%d",position);
        int identify = mContext.getResources().getIdentifier(resName, "mipmap", mContext.getPackageName());
        Log.i(TAG,"getResId,position="+position+",text="+resName+",resId="+identify);
        // getIdentifier returns 0 when no resource matches.
        if(identify <= 0){
            identify = R.mipmap.icon_chat_default_image;
        }
        return identify;
    }

}
