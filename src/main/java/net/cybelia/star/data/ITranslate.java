package net.cybelia.star.data;

/**
 * Same contract as {@link Translate}, under the name the bmob and data classes use: implementations
 * rewrite their own text fields in place. Extending Translate joins the two names, so every
 * ITranslate is also a Translate.
 */
public interface ITranslate extends Translate {
}
