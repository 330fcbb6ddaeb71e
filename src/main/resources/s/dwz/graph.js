/* Draws the context graph of an item with D3 3.5: JSON {nodes, links, captions} from /ext/d3/{id}. */
(function() {
	var el = document.getElementById('graph');
	var size = /^(\d+)x(\d+)$/.exec(el.getAttribute('data-canvas') || '');
	var w = size ? +size[1] : window.innerWidth - 20, h = size ? +size[2] : window.innerHeight - 60;

	/* as EncTool.escapeCssIdOrClassname, so the rules of /ext/css find the item's class */
	function cssName(s) {
		var b = String(s).replace(/[^a-zA-Z0-9_-]/g, function(c) {
			return '_' + c.charCodeAt(0).toString(16) + '_';
		});
		return /^-?\d/.test(b) || b === '' ? '_' + b : b;
	}
	function classes(kind, d) {
		return kind + (d['class'] ? ' ' + d['class'] : '') + (d.xid ? ' ' + cssName(d.xid) : '')
				+ (d.depth !== undefined ? ' depth-' + d.depth : '');
	}

	d3.json(el.getAttribute('data-json'), function(error, g) {
		if (error || !g || !g.nodes) {
			el.textContent = 'The graph could not be loaded.';
			return;
		}
		if (g.nodes.length) {
			document.title = g.nodes[0].label + ' - ' + document.title;
		}
		var svg = d3.select(el).append('svg').attr('width', w).attr('height', h);
		svg.append('defs').append('marker').attr({ id: 'arrow', viewBox: '0 -5 10 10', refX: 18, markerWidth: 8,
			markerHeight: 8, orient: 'auto' }).append('path').attr('d', 'M0,-5L10,0L0,5');
		var force = d3.layout.force().nodes(g.nodes).links(g.links).size([ w, h ]).linkDistance(110).charge(-500)
				.start();
		/* settle the first, jumpy steps before anything is drawn */
		for (var i = 0; i < 150; i++) {
			force.tick();
		}
		var link = svg.selectAll('g.link').data(g.links).enter().append('g').attr('class', function(d) {
			return classes('link', d);
		});
		link.append('line').attr('marker-end', 'url(#arrow)');
		link.append('text').attr('text-anchor', 'middle').text(function(d) {
			return d.label || '';
		});
		var node = svg.selectAll('g.node').data(g.nodes).enter().append('g').attr('class', function(d) {
			return classes('node', d);
		}).call(force.drag);
		node.append('circle').attr('r', function(d) {
			return d.depth === 0 ? 11 : 7;
		});
		node.append('a').attr('xlink:href', function(d) {
			return el.getAttribute('data-item') + encodeURIComponent(d.xid);
		}).append('text').attr({ x: 13, dy: '.35em' }).text(function(d) {
			return d.label;
		});
		force.on('tick', function() {
			link.select('line').attr({ x1: function(d) { return d.source.x; }, y1: function(d) { return d.source.y; },
				x2: function(d) { return d.target.x; }, y2: function(d) { return d.target.y; } });
			link.select('text').attr({ x: function(d) { return (d.source.x + d.target.x) / 2; },
				y: function(d) { return (d.source.y + d.target.y) / 2; } });
			node.attr('transform', function(d) {
				return 'translate(' + d.x + ',' + d.y + ')';
			});
		});
		d3.select('#legend').selectAll('li').data(g.captions || []).enter().append('li').attr('class', function(d) {
			return classes('caption ' + d.type, d);
		}).text(function(d) {
			return d.type === 'link' ? d.label : (d.labels || []).join(', ');
		});
	});
})();
