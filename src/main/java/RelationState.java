/**
 * Holds the following and block flags. toString gives two lines, such as "following : true" and
 * "block : false".
 */
public final class RelationState {
	public boolean following;
	public boolean block;
	public final String toString(){
		StringBuffer result = new StringBuffer();
		result.append("following").append(" : ").append(this.following).append("\n")
			.append("block").append(" : ").append(this.block);
		return result.toString();
	}
}
