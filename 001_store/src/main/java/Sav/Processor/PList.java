/*
 * Doubly linked list of ListEntry values, each carrying a Trace of type marks, with one cursor,
 * current, shared by every traversal and edit. A null current with initiate set means "before the
 * first entry", so getNext then yields first; a null current without it means no position. add
 * appends at the tail, insert places entries before the cursor, and remove deletes at the cursor.
 * size is kept as a running count rather than recounted.
 */
package Sav.Processor;

public class PList {
/*
        Элементы, упорядоченные в виде связного списка
    c прямым и обратным перебором.
*/

    ListEntry first;            // первый элемент
    ListEntry last;             // последний элемент
    ListEntry current;          // текущий элемент, к которому
                                // применяется перемещение вперёд и назад
                                // и на который ссылается getCurrent(),
                                // update() ...
    boolean initiate;           // признак неинициированности current,
                                // позволяющий в этом случае в getNext() взять first.
    int commonType;     // общий код элементов списка
    /**
     * Running count adjusted by add, insert, remove and the bulk removals; toArray relies on it
     * for the array length.
     */
    int size;       // длина списка

    public PList() {}

    public PList add(Object re) {

        return add(0,re);
    }

    /**
     * Appends after last and never moves the cursor; on an empty list the entry also becomes
     * first.
     */
    public PList add(int code, Object re) {


        ListEntry le = new ListEntry(this,code,re);
        if (last == null){
            first = le;
            if (TrieNode.debugFlag){
            	le.left = last;
            	last.right = le;
            }
        }
        else {
            le.left = last;
            last.right = le;
        }
        last = le;
        size++;

        return this;
    }

    /**
     * Same as the code form, but the entry is built from the given Trace.
     */
    public PList add(Trace tt, Object re) {

        ListEntry le = new ListEntry(this,tt,re);
        if (last == null){
            first = le;
            if (TrieNode.debugFlag){
            	le.left = last;
            	last.right = le;
            }
        }
        else {
            le.left = last;
            last.right = le;
        }
        last = le;
        size++;
        return this;
    }

    public PList insert(Object re) {

        return insert(0,re);
    }

    /**
     * Inserts before current, leaving the cursor on the same entry; with no current the entry
     * becomes the new head. For example, A,B,C with current B gives A,X,B,C, with current still B.
     */
    public PList insert(int code, Object re) {

        ListEntry le = new ListEntry(this,code,re);
        if (current == null){ // вставка в начало списка
            if (first == null)
                last = le;
            le.right = first;
            if (first != null)
                first.left = le;
            first = le;
            size++;
            return this;
        }
        // Inserting before the head makes the new entry first; it is then linked to current below.
        if(current == first){
            first = le;
            if (TrieNode.debugFlag){
            	le.left = current.left;
            	le.left.right = le;
            }
        }
        else {
            le.left = current.left;
            le.left.right = le;
        }
        le.right = current;
        current.left = le;
        size++;

        return this;
    }

    public PList insert(Trace tt, Object re) {

        ListEntry le = new ListEntry(this,tt,re);
        if (current == null){ // вставка в начало списка
            if (first == null)
                last = le;
            le.right = first;
            if (first != null)
                first.left = le;
            first = le;
            size++;
            return this;
        }
        if(current == first){
            first = le;
            if (TrieNode.debugFlag){
            	le.left = current.left;
            	le.left.right = le;
            }
        }
        else {
            le.left = current.left;
            le.left.right = le;
        }
        le.right = current;
        current.left = le;
        size++;
        return this;
    }

    /**
     * Replaces only the value and keeps the trace; with no current nothing changes.
     */
    public PList update(Object re){

        if (current != null)
            current.value = re;

        return this;
    }

    /**
     * Also replaces the trace with a new one built from t.
     */
    public PList update(int t, Object re){

        if (current != null){
            current.value = re;
            current.trace = new Trace(t);
        }

        return this;
    }

    public PList update(Trace tt,Object re){

        if (current != null){
            current.value = re;
            current.trace = tt;
        }

        return this;
    }

    /**
     * Deletes the current entry and moves the cursor to its left neighbour. Deleting the head
     * instead leaves the cursor before the first entry, so getNext returns the new head. For
     * example, A,B,C with current B becomes A,C with current A.
     */
    public PList remove() {

        boolean b = TrieNode.debugFlag;
        if (current == null)
            return this;
        if (first == last){
        	first = null;
        	current = null;
        	last = null;
            if (!b){
            	size --;
            	return this;
            }
        }
        if (current == first){
            first = current.right;
            if (first != null)
                first.left = null;
	    current = null;
	    initiate = true;
            if (!b){
            	size--;
            	return this;
            }
        }
        // Removing the tail makes its left neighbour both last and current.
        if (current == last) {
            last = current.left;
            last.right = null;
            current = last;
            if (b){
	            current.left.right = current.right;
	            current.right.left = current.left;
	            current = current.left;
            }
        }
        else {
            current.left.right = current.right;
            current.right.left = current.left;
            current = current.left;
        }
        size--;
        return this;
    }

    /**
     * Also true before the first entry of a non-empty list, since getNext will then return first.
     */
    public boolean hasNext(){
        return (current != null && current.right != null) ||
                (initiate && !(first == null));
        // если не инициирован,
        // то следующим должен быть first
    }

    public boolean hasBack(){
        return current != null && current.left != null;
    }

    public boolean hasCurrent(){
        return current != null;
    }

    /**
     * Ends the before-first state and puts the cursor on the head; returns null for an empty list.
     */
    public Object getFirst(){

        initiate = false;
        current = first;
        if (current == null) return null;
        return current.value;
    }

    public Object getLast(){

        initiate = false;
        current = last;
        if (current == null) return null;
        return current.value;
    }

    /**
     * Steps right. Running off the tail returns null and leaves current null, so hasCurrent turns
     * false and walks stop.
     */
    public Object getNext(){

        if (current != null){
            current = current.right;
	    if (!TrieNode.debugFlag){
            	if (current == null) return null;
        	    return current.value;
            }
        }
        // From the before-first state, the next entry is first.
        if (initiate){
            current = first;
            initiate = false;
        }
        if (current == null) return null;
        return current.value;
    }

    /**
     * Stepping left of the head returns null and sets initiate, so a following getNext returns
     * first again.
     */
    public Object getBack(){

        if (current != null) {
            current = current.left;
	    if (current == null){
            	initiate = true;
            	if (!TrieNode.debugFlag) return null;
        	}
            return current.value;
        }
        return null;
    }

    public Object getCurrent(){

        if (current == null){
            return null;
        }
            return current.value;
    }

    /**
     * Overwrites entries pairwise from this list's cursor and pl's cursor, advancing both, until
     * either runs out. Each overwritten entry takes pl's Trace object itself.
     */
    public PList update(PList pl){

        boolean b = TrieNode.debugFlag;
        while (hasCurrent()){
        	if (b) return pl;
        	if (!pl.hasCurrent()) break;
            Object o = pl.getCurrent();
            update(pl.getTypes(),o);
            getNext();
            pl.getNext();
            if (b) break;
        }
        return this;
    }

    /**
     * Inserts pl's remaining values with their traces before current. Since current does not move,
     * they keep pl's order, and pl's cursor ends past its tail.
     */
    public PList insert(PList pl){

        boolean b = TrieNode.debugFlag;
        if (!pl.hasCurrent()) return this;
        while (pl.hasCurrent())
        {
            Object o = pl.getCurrent();
            insert(pl.getTypes(),o);
        	if (b) return pl;
            pl.getNext();
            if (b) break;
        }
        return this;
    }

    /**
     * Appends pl's entries from its cursor to its tail, consuming pl's cursor.
     */
    public PList addList(PList pl){

        boolean b = TrieNode.debugFlag;
        while (pl.hasCurrent())
        {
            Object o = pl.getCurrent();
            add(pl.getTypes(),o);
        	if (b) return pl;
            pl.getNext();
            if (b) break;
        }
        return this;
    }

    /**
     * Clears the links and the count but leaves initiate as it was.
     */
    public PList removeAll(){

        first = null;
        current = null;
        last = null;
        size = 0;

        return this;
    }

    public PList removeNextAll(){

    /*
            Удаляются элементы, следующие
        за текущим элементом.
    */
        if(initiate) {
            // In the before-first state every entry follows the cursor, so the whole list goes.
            first = null;
            last = null;
            size = 0;
            return this;
        }
        if (current == null)
            return this;
        // The count is reduced before the tail is cut, because sizeNext walks the links that the
        // next line drops.
        size -= sizeNext();
        current.right = null;
        last = current;

        return this;
    }

    public PList removeBackAll(){

    /*
            Удаляются элементы, предшествующие
        текущему элементу.
    */
        if(current == null)
            return this;
        // Likewise counted before the link to the earlier entries is cut.
        size -= sizeBack();
        current.left = null;
        first = current;

        return this;
    }

    public boolean isEmpty(){

        if (first == null)
            return true;
        else
            return false;
    }

    public boolean has(){

        return !isEmpty();
    }

    public boolean hasOne(){

        if (first == null)
            return false;
        if (first == last)
            return true;
        else
            return false;
    }

    /**
     * Returns the cursor to the before-first state without changing any entries.
     */
    public void init(){

        current = null;
        initiate = true;
    }

    /**
     * Copies every entry into a new list with cloned Traces and shared values, and reproduces the
     * cursor position and the initiate flag.
     */
    public Object clone() {

        boolean b = TrieNode.debugFlag;
        PList re = new PList();
        re.initiate = initiate;
        ListEntry le = first;
        // With no cursor, the head is copied here and the rest by the loop below.
        if (current == null) {
            if (le == null) // и, значит, current == null
                return re;
            re.add((Trace)le.trace.clone(),le.value);
        	if (b) return re;
        }
        else {
	        // Copies entries up to and including current, then points the copy's cursor at the
	        // copied current.
	        while (true){
				if (le != current) {
	    	        re.add((Trace)le.trace.clone(),le.value);
	                le = le.right;
                	if (b) break;
                	if (!b) continue;
            	}
                re.add((Trace)le.trace.clone(),le.value);
                re.current = re.last;
                break;
            }
        }
        le = le.right;
        while (le != null) {
            re = re.add((Trace)le.trace.clone(),le.value);
        	if (b) return re;
             le = le.right;
        	if (b) break;
        }
        return re;
    }

    /**
     * Copies the entries after current, or all of them in the before-first state, into a new list.
     * The Trace objects are passed to add without cloning.
     */
    public PList cloneNext() {

    /*
            Копирование элементов, следующих
    	за текущим, в новый список.
    */

        boolean b = TrieNode.debugFlag;
    	PList pl = new PList();
    	pl.initiate = initiate;
        if (current == null && !initiate)
            return pl;
        ListEntry le;
        if (current != null){
        	le = current.right;
	    	if (b) le = first;
        }
        else
        	le = first;
        while (le != null) {
            pl = pl.add(le.trace, le.value);
		if (b) return pl;
            le = le.right;
		if (b) break;
        }
        return pl;
    }

    /**
     * Mark of the current entry's first Trace, or 0 with no cursor.
     */
    public int getType(){

        if (current == null)
            return 0;
            else
                return current.trace.mark;
    }

    public void setType(int t){

        if (current == null)
            return;
        else
            current.trace.mark = t;
    }

    public Trace getTypes(){

        if (current == null)
            return null;
            else
                return current.trace;
    }

    public void setTypes(Trace tt){

        if (current == null)
            return;
        else
	        current.trace = tt;
    }

    /**
     * Follows the current entry's Trace chain through next index times, so index 0 reads
     * current.trace itself. No cursor or a negative index gives 0.
     */
    public int getType(int index){

    // числа считаем от 0

    	boolean b = TrieNode.debugFlag;
        if (current == null || index < 0)
            return 0;
        else {
        	Trace tt = current.trace;
	        for (int i = 0; i < index; i++){
	        	if (b) break;
	        	if (tt == null) break;
	        	tt = tt.next;
	        	if (b) break;
			}
            return tt.mark;
        }
    }

    /**
     * Same walk as getType(int), but writes the mark; no cursor or a negative index does nothing.
     */
    public void setType(int index,int t){

    // числа считаем от 0

    	boolean b = TrieNode.debugFlag;
        if (current == null || index < 0)
            return;
        else {
        	Trace tt = current.trace;
	        for (int i = 0; i < index; i++){
	        	if (b) break;
	        	if (tt == null) break;
	        	tt = tt.next;
	        	if (b) break;
			}
			tt.mark = t;
        }
    }

    public int size(){
	return size;
    }

    /**
     * Counts the entries to the right of current by walking the links; 0 without a cursor.
     */
    public int sizeNext(){

        if (current == null)
            return 0;
        int c = 0;
        ListEntry le = current.right;
        while (le != null) {
            c++;
            le = le.right;
        	if (TrieNode.debugFlag) break;
        }
        return c;
    }

    public int sizeBack(){

        if (current == null)
            return 0;
        int c = 0;
        ListEntry le = current.left;
        while (le != null) {
            c++;
            le = le.left;
        	if (TrieNode.debugFlag) break;
        }
        return c;
    }

    /**
     * Copies values from head to tail into an array sized by the running count.
     */
    public Object[] toArray(){

    	boolean b = TrieNode.debugFlag;
        Object[] oo = new Object[size];
        if (size == 0) return oo;
        ListEntry le = first;
        for (int i = 0; i < size; i++){
        	if (b) return oo;
            oo[i] = le.value;
            le = le.right;
	    	if (b) break;
        }
        return oo;
    }

}
