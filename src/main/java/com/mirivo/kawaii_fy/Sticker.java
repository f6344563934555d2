/*
 * Models one sticker that can be dragged, resized and rotated on a canvas, drawn from its own copy
 * of a bundled bitmap. Its position and size live in collisionBox and currentWidth/currentHeight,
 * while the drawn placement lives in a Matrix. resize and rotate(String) update both at once.
 * move, scale and rotate(x, y, centerRect) change only the box, size or angle, so the drawing
 * shows them only after doMatrixShit rebuilds the matrix by translating, then scaling, then
 * rotating.
 */
package com.mirivo.kawaii_fy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class Sticker{
	
	/**
	 * Incremented by every constructor call and never decremented here, so it counts stickers
	 * created, not stickers on screen.
	 */
	public static int stickerCount = 0;

	/**
	 * These int values are what StickerActivity sends through the Intent, and convert maps them
	 * back to a type.
	 */
	public enum stickerTypes{
		blush(0), exclamation(1), tearDrop(2), snot(3), sparkles(4), veins(5);
		
		private final int value;
		private stickerTypes(int value){
			this.value = value;
		}
		
		public int getValue(){ return value; }
		
		/**
		 * Any value outside 0 to 5 falls back to blush, so convert(7) and convert(-1) both return
		 * blush instead of failing.
		 */
		public static stickerTypes convert(int value){
			stickerTypes selected;
			switch(value){
			case 0:
				selected = stickerTypes.blush;
				break;
			case 1:
				selected = stickerTypes.exclamation;
				break;
			case 2:
				selected = stickerTypes.tearDrop;
				break;
			case 3:
				selected = stickerTypes.snot;
				break;
			case 4:
				selected = stickerTypes.sparkles;
				break;
			case 5:
				selected = stickerTypes.veins;
				break;
			default:
				selected = stickerTypes.blush;
				break;
			}
			return selected;
		}
		
	}
	
	private stickerTypes type;
	private Bitmap GFX;
	private static final int RESIZING_PIXELS = 5;
	public RectF collisionBox;
	private float initialWidth, initialHeight;
	public float	currentWidth, currentHeight;
	private float amountScaled;
	private Matrix matrix;
	private float degreesRotated;
	/**
	 * Last touch point seen by move; the constructor seeds it with the box's top-left corner.
	 */
	private float lastXPos, lastYPos;
	private static final int ROTATION_DEGREES = 2;
	private float xPos, yPos;
	
	/**
	 * The bitmap's own size becomes both the initial and the current size, and point becomes the
	 * box center: a 100x80 bitmap at (300, 200) gives a box from (250, 160) to (350, 240).
	 */
	public Sticker(stickerTypes type, Point point){
		stickerCount++;
		
		this.type = type;
		GFX = getGFX(type);
		initialWidth = GFX.getWidth();
		initialHeight = GFX.getHeight();
		currentWidth = GFX.getWidth();
		currentHeight = GFX.getHeight();
		
		amountScaled = 1f;
		matrix = new Matrix();
		matrix.reset();
		// center the sticker on the given point
		matrix.setTranslate(point.x - (currentWidth/2f), point.y - (currentHeight/2f));
		
		collisionBox = new RectF(point.x - (currentWidth/2f), point.y - (currentHeight/2f),
				point.x - (currentWidth/2f) + currentWidth, point.y - (currentHeight/2f) + currentHeight);
		
		xPos = collisionBox.left;
		yPos = collisionBox.top;
		lastXPos = xPos;
		lastYPos = yPos;
		degreesRotated = 0;
	}
	
	/**
	 * Each call returns a new mutable ARGB_4444 copy of the shared asset, so each sticker has its
	 * own bitmap.
	 */
	private Bitmap getGFX(stickerTypes type){
		switch(type){
		case blush:
			return Assets.blush_GFX.copy(Bitmap.Config.ARGB_4444, true);
		case exclamation:
			return Assets.exclamation_GFX.copy(Bitmap.Config.ARGB_4444, true);
		case tearDrop:
			return Assets.tearDrop_GFX.copy(Bitmap.Config.ARGB_4444, true);
		case snot:
			return Assets.snot_GFX.copy(Bitmap.Config.ARGB_4444, true);
		case sparkles:
			return Assets.sparkles_GFX.copy(Bitmap.Config.ARGB_4444, true);
		case veins:
			return Assets.veins_GFX.copy(Bitmap.Config.ARGB_4444, true);
		default:
			return null;
		}
	}
	
	public void resize(String direction){
		float scaledX;
		float scaledY;
		
		// The limit is checked before the step, so a width of exactly 350 still grows to 355 and
		// only then stops; in the same way, 25 shrinks to 20.
		if(direction.equals("large")){
			if(currentWidth > 350f){
				return;
			}
			// Factors are relative to the original bitmap: one step on a 100x80 sticker gives
			// 105/100 = 1.05 and 85/80 = 1.0625, so equal pixel steps change the aspect ratio.
			scaledX = (currentWidth + RESIZING_PIXELS)/initialWidth;
			scaledY = (currentHeight + RESIZING_PIXELS)/initialHeight;
			currentWidth += RESIZING_PIXELS;
			currentHeight += RESIZING_PIXELS;
			amountScaled += RESIZING_PIXELS;
		}else if(direction.equals("small")){
			if(currentWidth < 25f){
				return;
			}
			scaledX = (currentWidth - RESIZING_PIXELS)/initialWidth;
			scaledY = (currentHeight - RESIZING_PIXELS)/initialHeight;
			currentWidth -= RESIZING_PIXELS;
			currentHeight -= RESIZING_PIXELS;
			amountScaled -= RESIZING_PIXELS;
		}else{
			return;
		}
		
		// The top-left corner stays fixed, and the box grows or shrinks toward the right and
		// bottom.
		collisionBox.set(collisionBox.left, collisionBox.top, collisionBox.left + currentWidth, collisionBox.top + currentHeight);
		
		// Rebuilt in the same order as doMatrixShit, so the stored angle is applied again around
		// the new center.
		matrix.reset();
		matrix.setTranslate(collisionBox.left, collisionBox.top);
		matrix.postScale(scaledX, scaledY, collisionBox.left, collisionBox.top);
		matrix.postRotate(degreesRotated, collisionBox.centerX(), collisionBox.centerY());
	}
	
	/**
	 * Scales the sticker by the distance from its center to (x, y),
	 * clamped between 0.3 and 3 times its initial size
	 * @param x
	 * @param y
	 */
	public void scale(float x, float y){
		PointF centerPoint = new PointF(collisionBox.centerX(), collisionBox.centerY());
		// A touch 150 pixels from the center gives 1.5, which turns a 100x80 sticker into 150x120;
		// a touch 10 pixels away gives 0.1, which is clamped to 0.3.
		float distance = mathFunctions.distance(centerPoint, new PointF(x, y));
		distance = Math.max(0.3f, Math.min(distance * 0.01f, 3f));
		
		currentWidth = initialWidth * distance;
		currentHeight = initialHeight * distance;
		
		// Only the box and size change here; the matrix keeps its old scale until doMatrixShit
		// runs.
		collisionBox.set(collisionBox.left, collisionBox.top, collisionBox.left + currentWidth, collisionBox.top + currentHeight);
	}
	
	
	public void rotate(float x, float y, RectF centerRect){
		float dx, dy, offX, offY, rotationAngle;
		offX = centerRect.centerX();
		offY = centerRect.centerY();
		
		dx = x - offX;
		dy = y - offY;
		
		// The -90 makes a touch straight below the center (y grows downward) read as 0.
		rotationAngle = (float)Math.toDegrees(Math.atan2(dy,dx));
		rotationAngle -= 90;
		
		// A touch straight to the right gives an atan2 of 0 and stores -90; this replaces the
		// earlier angle and reaches the matrix only through doMatrixShit.
		degreesRotated = rotationAngle;
	}
	
	public void move(MotionEvent event){
		float x = event.getX(0);
		float y = event.getY(0);
		float xDiff = x - lastXPos;
		float yDiff = y - lastYPos;
		// xPos and yPos add up the drag deltas but are not read anywhere in this class; placement
		// comes from the box below.
		xPos += xDiff;
		yPos += yDiff;
		lastXPos = x;
		lastYPos = y;
		// The box is recentered on the first pointer itself, so the sticker's center jumps under
		// the finger wherever it was grabbed.
		float left = x - (currentWidth/2f);
		float top = y - (currentHeight/2f);
		collisionBox.set(left, top, left + currentWidth, top + currentHeight);
	}
	
	/**
	 * Rotates by ROTATION_DEGREES based on the left or right arrow that has been touched
	 * @param direction
	 */
	public void rotate(String direction){
		// The matrix turns at once and the angle is recorded too, so a later rebuild keeps the
		// rotation; any other string is ignored.
		if(direction.equals("left")){
			matrix.postRotate(-ROTATION_DEGREES, collisionBox.centerX(), collisionBox.centerY());
			degreesRotated -= ROTATION_DEGREES;
		}else if(direction.equals("right")){
			matrix.postRotate(ROTATION_DEGREES, collisionBox.centerX(), collisionBox.centerY());
			degreesRotated += ROTATION_DEGREES;
		}
	}
	
	/**
	 * Draw matrix to the canvas c
	 * @param c
	 * @param paint
	 */
	public void draw(Canvas c, Paint paint){
		// These flags are set on the caller's paint and stay set after drawing.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		c.save();
		c.drawBitmap(GFX, matrix, paint);
		c.restore();
	}
	
	/**
	 * Matrix has to be scaled and rotated after it has been moved into position, to ensure
	 * that the sticker scales in place
	 */
	public void doMatrixShit(){
		matrix.reset();
		// A 100x80 bitmap that is now 150x120 draws at 1.5 by 1.5, anchored at the box's top-left
		// corner, and then turns about the box center.
		float x = currentWidth / initialWidth;
		float y = currentHeight / initialHeight;
		matrix.setTranslate(collisionBox.left, collisionBox.top);
		matrix.postScale(x, y, collisionBox.left, collisionBox.top);
		matrix.postRotate(degreesRotated, collisionBox.centerX(), collisionBox.centerY());
	}
	
	public final float getDegrees(){
		return degreesRotated;
	}

	public float getScaled() {
		return amountScaled;
	}
	
	public void setScaled(float amountScaled){
		this.amountScaled = amountScaled;
	}
	
}
