/*
 * Walks a parser's pipe chain upward from its source, logging each source-to-sink link and the
 * token types each source says it produces. One set is shared by every step to carry types from
 * layer to layer, and the walk stops at the first upper sink that is not itself an ITokenSource.
 */
package de.dalsano.tokenpipe;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class Parsers {

	private static final Logger log = LoggerFactory.getLogger(Parsers.class);

	public static void validate(TokenPipeParser parser) {
		ITokenSource source = parser.getSource();
		ITokenSink target = parser.getSource().getUpperTokenSink();
		Set<String> passedThrough = new HashSet<>();
		validate(passedThrough, source, target);

		while (target instanceof ITokenSource) {
			source = (ITokenSource) target;
			target = source.getUpperTokenSink();
			validate(passedThrough, source, target);
		}

		log.info("Expect in the end: " + Arrays.toString(passedThrough.toArray()));
	}

	/**
	 * Every source in the chain must have a non-null upper sink, because that sink's label is read
	 * for logging.
	 */
	private static void validate(Set<String> passedThrough, ITokenSource source, ITokenSink target) {
		String sourceName = "[" + source.getLabel() + "]";
		String targetName = "[" + target.getLabel() + "]";

		log.info("=== Validating " + sourceName + " --> " + targetName);

		log.info("Passed-through from lower layer to " + targetName + ": "
				+ Arrays.toString(passedThrough.toArray()));

		/* Remember what is passing through */
		Set<String> passedFromBelow = new HashSet<String>();
		// Copies what came through from the layer below into a local set, then empties the shared
		// set for this layer.
		passedFromBelow.addAll(passedThrough);
		passedThrough.clear();

		log.info(sourceName + ": Producing " + Arrays.toString(source.producedTokenTypes()));
		for (String s : source.producedTokenTypes()) {
			log.info(targetName + ": '" + s);
		}
	}

}
