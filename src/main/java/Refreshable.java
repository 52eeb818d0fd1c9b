/**
 * Marker interface that adds no members to Channel.
 */
public interface Refreshable
    extends Channel
{

}
