package com.mirivo.kawaii_fy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedList;

public class DrawClass extends ImageView implements View.OnTouchListener {
	private Paint paint;
	private Sticker chosenSticker;
	/**
	 * Static, so every DrawClass instance shares one sticker list. Only the first init() creates
	 * it, and the list outlives any single view.
	 */
	private static LinkedList<Sticker> stickerList;
	private Sticker.stickerTypes stickerType;

	private Matrix rotationMatrix;
	
	private Bitmap chosenPicture;

	private ScaleGestureDetector scaleDetector;

	private static final int INVALID_POINTER_ID = -1;
	private int activePointerId = INVALID_POINTER_ID;
	boolean handledragged = false;
	
	float degreesrotated = 0;
	
	RectF handle = new RectF(0,0,0,0);
	RectF handleCollisionBox = new RectF(0,0,0,0);
	
	@SuppressLint("NewApi")
	public DrawClass(Context context) {
		this (context, null);
	}

	public DrawClass(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		if (stickerList == null)
			stickerList = new LinkedList<Sticker>();

		chosenSticker = null;
		chosenPicture = null;
		
		rotationMatrix = new Matrix();
	}
	
	public void setStickerType(int state) {
		stickerType = Sticker.stickerTypes.convert(state);
	}
	
	public void setChosenPicture(Bitmap bitmap) {
		// The previous bitmap is recycled, so no caller may keep drawing it after replacing it.
		if (chosenPicture != null)
			chosenPicture.recycle();
		
		chosenPicture = bitmap;
		this.setImageBitmap(chosenPicture);
	}
	
	//Draw() function
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		
		// Drawn in list order, so later stickers paint over earlier ones.
		for (Sticker s : stickerList)
			s.draw(c, paint);
		
		if (chosenSticker != null) {
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setStrokeWidth(3);
		    if (handledragged)
		    	paint.setColor(Color.BLUE);
		    else
		    	paint.setColor(Color.RED);
		    
		    //Draw handle collision box
		    c.drawRect(handleCollisionBox, paint);
		    
			paint.setColor(Color.YELLOW);
			
			//Draws the selection rectangle that appears around a chosen Sticker.
			c.save();
			// Rotates the canvas about the box center so the outline follows the sticker.
			// save/restore keeps the rotation off later drawing.
			c.rotate(chosenSticker.getDegrees(), chosenSticker.collisionBox.centerX(),
					chosenSticker.collisionBox.centerY());
			c.drawRect(chosenSticker.collisionBox, paint);
			paint.setColor(Color.YELLOW);
			if (handledragged)
				paint.setColor(Color.BLUE);
			c.restore();
		}
	}

	//Finds the sticker under the touch location.
	private Sticker getChosenSticker(MotionEvent event) {

		//Walks the sticker list from the end, the top of the drawing, and returns the first
		//sticker whose enlarged bounds contain the touch
		for (Iterator<Sticker> stickers = stickerList.descendingIterator(); stickers.hasNext();) {
			Sticker sticker = stickers.next();
			
			//Creates a buffer around the sticker so that it is easier to select for touch events 
			RectF cbox = new RectF();
			// Each side grows by 50 px, so a box from (0,0) to (100,100) accepts touches from
			// (-50,-50) to (150,150).
			cbox.set(sticker.collisionBox.left - 50, sticker.collisionBox.top - 50,
					 sticker.collisionBox.right + 50, sticker.collisionBox.bottom + 50);
			if (mathFunctions.inBounds(event, cbox))
				return sticker;
		}

		return null;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();
	    switch (action & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN: {
	    	// The selection is recomputed on every press. A press away from all stickers clears
	    	// it, and the following ACTION_UP then adds a new sticker there.
	    	chosenSticker = getChosenSticker(ev); 
			
	    	if (chosenSticker != null) {
				updateHandle();
			}
	    	
			// Runs after updateHandle(), so the press is tested against the handle of the sticker
			// it selects.
			if (mathFunctions.inBounds(ev, handleCollisionBox))
				handledragged = true;
			
	        // Save the ID of this pointer (for dragging)
	        activePointerId = ev.getPointerId(0);
	        break;
	    }
	        
	    case MotionEvent.ACTION_MOVE: {
	        if (chosenSticker != null) {
	        	if (!handledragged) {
	        		chosenSticker.move(ev);	
	        		
	        	}
	        	else {
					chosenSticker.scale(ev.getX(), ev.getY());
					
					chosenSticker.rotate(ev.getX(), ev.getY(), handle);
					
					degreesrotated = chosenSticker.getDegrees();
	        	}
	        	
				// Must run before updateHandle(), which reads the sticker's collisionBox and
				// degrees.
				chosenSticker.doMatrixShit();
				updateHandle();
	        }
	        
	        break;
	    }
	    case MotionEvent.ACTION_UP: {
	    	if (chosenSticker == null) {
	    		// The new sticker goes at the end of the list and becomes selected, so eraseLast()
	    		// without a selection removes it first.
	    		stickerList.add(new Sticker(stickerType, new Point((int)ev.getX(), (int)ev.getY())));
	    		chosenSticker = stickerList.getLast();
	    		updateHandle();
			}
	    	
	    	handledragged = false;
	        
	        activePointerId = INVALID_POINTER_ID;
	        
	        break;
	    }
	    
	    case MotionEvent.ACTION_POINTER_UP: {
	        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        final int pointerId = ev.getPointerId(pointerIndex);
	        if (pointerId == activePointerId) {
	            // This was our active pointer going up. Choose a new
	            // active pointer.
	            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	            activePointerId = ev.getPointerId(newPointerIndex);
	        }
	        break;
	    }
	    }
		
		// Returning true consumes ACTION_DOWN, so the MOVE and UP events of the same gesture keep
		// arriving here.
		postInvalidate();
		
		return true;
	}
	
	public void prepareSave() {
		// Clearing the selection keeps the outline and handle out of the next drawing.
		this.chosenSticker = null;
	}
	
	public void clearStickers() {
		stickerList.clear();
	}
	
	//Removes the picture and all stickers.
	public void reset() {
		// clearPicture() also clears the shared sticker list.
		clearPicture();
	}
	
	public void clearPicture() {
		if (chosenPicture != null) {
			chosenPicture.recycle();
			chosenPicture = null;
		}
		
		clearStickers();
		this.setImageBitmap(null);
		this.destroyDrawingCache();
	}
		
	//Removes the most recently added sticker from the queue
	//or the chosen Sticker
	public void eraseLast() {
		// Erases the selected sticker when there is one, otherwise the newest one.
		if (!stickerList.isEmpty()) {
			if (chosenSticker != null)
				stickerList.remove(chosenSticker);
			else
				stickerList.removeLast();
		}
		
		chosenSticker = null;
	}
	
	//Rotates the chosen sticker on button press.
	public void rotate(String direction) {
		if (!stickerList.isEmpty() && chosenSticker != null) {
			chosenSticker.rotate(direction);
		}
		
		updateHandle();
	}
	
	//Resizes the chosen sticker when a button is pressed.
	public void resize(String direction) {
		if (!stickerList.isEmpty() && chosenSticker != null) {
			chosenSticker.resize(direction);
		}
		
		updateHandle();
	}
	
	private void updateHandle() {
		if (chosenSticker == null)
			return;

		//sets initial angle degrees to the rotation factor
		degreesrotated = chosenSticker.getDegrees();
		
		// A 60x60 box on the unrotated bottom-right corner, passed to Sticker.rotate() during
		// handle drags.
		handle.set(chosenSticker.collisionBox.right-30, chosenSticker.collisionBox.bottom-30,
				   chosenSticker.collisionBox.right+30, chosenSticker.collisionBox.bottom+30);
		
	    // Half the diagonal of a square of side currentWidth. Width 100 gives sqrt(20000)/2, about
	    // 70.7.
	    float centerToRight = (float) (Math.sqrt(2*(chosenSticker.currentWidth * chosenSticker.currentWidth))) / 2;
	    
	    //Places the handle at the sticker's corner, following its rotation
	    float centerX = (float) (chosenSticker.collisionBox.centerX() + centerToRight*Math.cos
	    					(mathFunctions.degreesToRadians(degreesrotated+45)));
	    
	    float centerY = (float) (chosenSticker.collisionBox.centerY() + centerToRight*Math.sin
	    					(mathFunctions.degreesToRadians(degreesrotated+45)));
	    
	    // A 60x60 hit box centered on the rotated corner.
	    handleCollisionBox.set(centerX-30, centerY-30, centerX+30, centerY+30);
	}
	
	public boolean isStickerListEmpty(){
		return stickerList.isEmpty();
	}
}
