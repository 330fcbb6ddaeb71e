/*
 * Item autocomplete (typeahead.js 0.9) for every input.typeahead. The URLs come from its data-prefetch,
 * data-remote and data-item attributes, else from the first input that has them. Choosing an item
 * fills the form's hidden field named by data-id-field with its id; without one, choosing
 * opens the item.
 */
$(function() {
	var defaults = $.extend({}, $('input.typeahead[data-remote]').first().data());
	if (!$.fn.typeahead || !defaults.remote) {
		return;
	}
	$('input.typeahead').each(function() {
		var input = $(this), d = $.extend({}, defaults, input.data());
		var idField = d.idField ? input.closest('form').find('input[name="' + d.idField + '"]') : null;
		input.typeahead({
			name: 'items' + d.remote.replace(/\W+/g, '-'),
			valueKey: 'value',
			limit: 10,
			prefetch: { url: d.prefetch, ttl: 60000 },
			remote: d.remote + '&query=%QUERY'
		}).on('typeahead:selected typeahead:autocompleted', function(e, datum) {
			if (idField) {
				idField.val(datum.xid);
			} else if (e.type === 'typeahead:selected') {
				window.location.href = d.item + encodeURIComponent(datum.xid);
			}
		}).on('input', function() {
			if (idField) {
				idField.val('');
			}
		});
	});
});
