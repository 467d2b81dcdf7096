/**
 * Holds a list of values and matching weights along with the selection state for one slot.
 */
public final class Selection extends ImageHolder{
	public int slotIndex;
	public int selected;
	public boolean enabled;
	public int position;
	public int start;
	
	public int[] values;
	public int[] weights;
	
	public int cursor;
	public int size;
	
	public Selection(int _owner){
		this.slotIndex = _owner;
		// -1 means nothing selected yet.
		this.selected = -1; 
		this.enabled = true;
		this.position = 0;
		this.start = 0;
		this.values = new int[1];
		this.weights = new int[1];
		this.cursor = 0;
		this.size = 0;
	}
	
	public final void updateSize(){
		this.size = this.values.length;
	}
	
	/**
	 * Resets the cursor to the first item; size is not updated here, so call updateSize
	 * afterwards.
	 */
	public final void setData(int[] _values, int[] _weights){
		this.cursor = 0;
		this.values = _values;
		this.weights = _weights;
	}
}
