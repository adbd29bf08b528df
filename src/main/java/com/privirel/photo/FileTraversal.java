/*
 * Carries one folder path and its image file paths between activities as a Parcelable, written and
 * read in the same order: the path first, then the list.
 */
package com.privirel.photo;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class FileTraversal implements Parcelable {
    public String path;
    public List<String> files = new ArrayList<String>();

    public int describeContents() {
       return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
       out.writeString(path);
       out.writeList(files);
    }

    public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator() {
       public FileTraversal createFromParcel(Parcel in) {
           FileTraversal folder = new FileTraversal();
           folder.path = in.readString();
           // readArrayList rebuilds the list from the strings written by writeList, so the field
           // gets a new list in place of its initial one.
           folder.files = in.readArrayList(FileTraversal.class.getClassLoader());
           return folder;
       }

       public FileTraversal[] newArray(int size) {
           return null;
       }
   };
}
