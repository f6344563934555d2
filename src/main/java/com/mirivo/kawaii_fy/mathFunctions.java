package com.mirivo.kawaii_fy;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.MotionEvent;

public class mathFunctions {

	public static boolean inBounds(MotionEvent event, Rect bounds){
		
		// Bounds are strict on both sides: for left 0 and right 100, x must lie strictly between 0
		// and 99.
		if(event.getX() > bounds.left && event.getX() < bounds.right-1){
			if(event.getY() > bounds.top && event.getY() < bounds.bottom-1){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public static boolean inBounds(MotionEvent event, RectF collisionBox) {
		float eventX = event.getX();
		float eventY = event.getY();
		
		if(eventX > collisionBox.left && eventX < collisionBox.right - 1){
			if(eventY > collisionBox.top && eventY < collisionBox.bottom - 1){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public static float degreesToRadians(float degrees){
		// 180 degrees gives pi.
		return (float)(degrees * (Math.PI/180));
	}
	
	public static float distance(PointF p, PointF p2){
		float Dx, Dy;
		Dx = p2.x - p.x;
		Dy = p2.y - p.y;
		return (float)Math.sqrt(Math.pow(Dx, 2) + Math.pow(Dy, 2));
	}
	
	public static float sinDegrees(float radians){
		// Takes radians and returns the sine scaled by 180/pi: an input of pi/2 gives about 57.3.
		return (float)(Math.sin(radians) * 180 / Math.PI);
	}
	
	public static float cosDegrees(float radians){
		return (float)(Math.cos(radians) * 180 / Math.PI);
	}
	
	public static float arcsinDegrees(float sinAngle){
		// Input must lie in [-1, 1]; anything else yields NaN.
		return (float)(Math.asin(sinAngle) * 180 / Math.PI);
	}
	
	public static float arccosDegrees(float cosAngle){
		return (float)(Math.acos(cosAngle) * 180 / Math.PI);
	}
	
	/**
	 * Returns the degrees that the image is currently rotated, from the returned Orientation
	 * @param orientation from Exif
	 * @return
	 */
	public static int exifToDegrees(int orientation){
    	int degrees;
    	// Only the three rotated EXIF orientations give a rotation; every other value gives 0.
    	switch(orientation){
    	case ExifInterface.ORIENTATION_ROTATE_90:
    		degrees = 90;
    		break;
    	case ExifInterface.ORIENTATION_ROTATE_180:
    		degrees = 180;
    		break;
    	case ExifInterface.ORIENTATION_ROTATE_270:
    		degrees = 270;
    		break;
    	default:
    		degrees = 0;
    		break;
    	}

    	return degrees;
    }

	/**
	 * Finds the largest ammount that the bitmap can be scaled down by using inSampleSize
	 * inSampleSize attempts to keep the image at its widest resolution before scaling down
	 * @param options bitmap options
	 * @param reqWidth width in pixels
	 * @param reqHeight height in pixels
	 * @return inSampleSize an int specifying the maximum amount that the image can be scaled
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Get basic image resolution and ratio
	    final int height = options.outHeight;
	    // outHeight and outWidth must already be filled, e.g. by a bounds-only decode.
	    final int width = options.outWidth;
	    // Example: 4000x3000 with 1000x750 requested has halves of 2000x1500; after one doubling
	    // to 2, 2000/2 is not above 1000, so the result is 2.
	    int inSampleSize = 1;
	    
	    //Check if picture is even taller or wider than the ImageView
	    if (height > reqHeight || width > reqWidth) {
	    	//Find how much we can scale the image by
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
}
