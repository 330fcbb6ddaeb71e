/*
 * Item autocomplete (typeahead.js 0.9) for every input.typeahead. The URLs come from its data-prefetch,
 * data-remote and data-item attributes, else from the first input that has them. Choosing an item
 * fills the form's hidden field named by data-id-field, else the input.autocomplete-item-id beside
 * it, with its id (and submits the form of an input.autocomplete-item-name-submit); without such a
 * field, choosing opens the item.
 */
$(function() {
	var defaults = $.extend({}, $('input.typeahead[data-remote]').first().data());
	if (!$.fn.typeahead || !defaults.remote) {
		return;
	}
	$('input.typeahead').each(function() {
		var input = $(this), d = $.extend({}, defaults, input.data());
		var idField = d.idField ? input.closest('form').find('input[name="' + d.idField + '"]')
				: input.closest('td, form').find('input.autocomplete-item-id');
		idField = idField.length ? idField : null;
		input.typeahead({
			name: 'items' + d.remote.replace(/\W+/g, '-'),
			valueKey: 'value',
			limit: 10,
			prefetch: { url: d.prefetch, ttl: 60000 },
			remote: d.remote + '&query=%QUERY',
			template: function(datum) { return $('<p>').text(datum.value).prop('outerHTML'); }
		}).on('typeahead:selected typeahead:autocompleted', function(e, datum) {
			if (idField) {
				idField.val(datum.xid);
				if (e.type === 'typeahead:selected' && input.hasClass('autocomplete-item-name-submit')) {
					input.closest('form').submit();
				}
			} else if (e.type === 'typeahead:selected') {
				window.location.href = d.item + encodeURIComponent(datum.xid);
			}
		}).on('input', function() {
			if (idField) {
				idField.val('');
			}
		}).siblings('.tt-hint').css({ width: input.outerWidth(), height: input.outerHeight(), padding: input.css('padding') });
	});
});
