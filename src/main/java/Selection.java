/**
 * One card: its lane, the lane it moves to, and the X and Y path of its current move.
 */
public final class Selection extends ImageHolder{
	public int slotIndex;
	public int selected;
	public boolean enabled;
	public int position;
	public int start;
	
	public int[] pathX;
	public int[] pathY;
	
	public int cursor;
	public int size;
	
	public Selection(int _slotIndex){
		this.slotIndex = _slotIndex;
		// -1 means nothing selected yet.
		this.selected = -1; 
		this.enabled = true;
		this.position = 0;
		this.start = 0;
		this.pathX = new int[1];
		this.pathY = new int[1];
		this.cursor = 0;
		this.size = 0;
	}
	
	public final void updateSize(){
		this.size = this.pathX.length;
	}
	
	/**
	 * Resets the cursor to the first item; size is not updated here, so call updateSize
	 * afterwards.
	 */
	public final void setData(int[] _pathX, int[] _pathY){
		this.cursor = 0;
		this.pathX = _pathX;
		this.pathY = _pathY;
	}
}
