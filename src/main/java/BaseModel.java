/**
 * Base of the models built from API answers.
 */
public abstract class BaseModel
{
}
