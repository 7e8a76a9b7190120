/*
 * Adds the text and its centre to the matrices of BaseData and writes all of them to a Parcel, so
 * TextController can keep texts in saved state. Writing and reading must keep one order: text,
 * centre, nine canvas values, a flag, then nine saved values only when the flag is 1.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text on the photo: its words and the centre it is drawn around before the canvas matrix.
 * Parcelable so the texts survive a recreation of the activity.
 */
public class TextData extends BaseData implements Parcelable {

    public String text;
    /**
     * The centre is in content coordinates, before the canvas matrix; TextController centres the
     * text box on this point.
     */
    public float xPos, yPos;

    public TextData(String text, float xPos, float yPos) {
        this.text = text;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    /**
     * True while the text has not been moved: its canvas matrix is the identity.
     */
    public boolean hasDefaultMatrix() {
        return canvasMatrix.isIdentity();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeFloat(xPos);
        dest.writeFloat(yPos);
        // Matrix is not Parcelable, so its nine values are copied into an array and written
        // instead.
        float[] values = new float[9];
        canvasMatrix.getValues(values);
        dest.writeFloatArray(values);
        // The flag lets a null saved matrix come back as null instead of as an identity matrix.
        dest.writeInt(savedMatrix == null ? 0 : 1);
        if (savedMatrix != null) {
            savedMatrix.getValues(values);
            dest.writeFloatArray(values);
        }
    }

    public static final Parcelable.Creator<TextData> CREATOR = new Parcelable.Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the two floats are read back as xPos and
            // then yPos.
            TextData data = new TextData(source.readString(), source.readFloat(), source.readFloat());
            data.canvasMatrix.setValues(source.createFloatArray());
            // Any flag other than 1 leaves savedMatrix null.
            if (source.readInt() == 1) {
                data.savedMatrix = new CanvasMatrix();
                data.savedMatrix.setValues(source.createFloatArray());
            }
            return data;
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };
}
