package de.dalsano.tokenpipe;

/**
 * Meta data tokenSink know about themselves
 * 
 * 
 */
public interface IProvideMetaData {

	/**
	 * @return human readable label for tooling purposes.
	 */
	String getLabel();

	/**
	 * @return the tokens consumed by this tokenizer
	 */
	String[] consumedTokenTypes();

	/**
	 * @return the tokens produced by this tokenizer
	 * 
	 *         Note: even if tokens are not actually produced, they can be
	 *         listed here for the purpose to validate tokenizer chains.
	 */
	String[] producedTokenTypes();

}
