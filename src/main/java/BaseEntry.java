/**
 * Base of the entries a timeline lists.
 */
public abstract class BaseEntry extends BaseModel
{
}
