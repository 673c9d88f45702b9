/*
 * Holds one chat message: its id, text, time and a left flag, with equality and hashing based on
 * the id alone.
 */
package Util;

public class OneComment{
	public long id;
	public boolean left;
	public String time;
	public String comment;
	
	public OneComment(long id,boolean left,String comment,String time){
		this.id = id;
		this.left = left;
		this.comment = comment;
		this.time = time;
	}
	
	/**
	 * The time defaults to an empty string when omitted.
	 */
	public OneComment(long id,boolean left,String comment){
		this.id = id;
		this.left = left;
		this.comment = comment;
		this.time = "";
	}
	
	/**
	 * The id stays 0 here, so all comments built this way are equal to each other.
	 */
	public OneComment(boolean left,String comment){
		this.left = left;
		this.comment = comment;
		this.time = "";
	}

	// rows are the same message when their ids are
	@Override
	public boolean equals(Object o) {
		return o instanceof OneComment && ((OneComment) o).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}
}
