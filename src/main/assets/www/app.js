// The bundled app: a page with a coloured box and a button below it, made through the native
// bridge that the boot script hands over in tabris._start.
var bridge = tabris._nativeBridge;

// "tabris.Ui" stands for the activity's root layout; views with it as parent fill the screen.
bridge.create('$ui', 'tabris.Ui', {});
bridge.create('$page', 'tabris.Composite', {
  parent: '$ui',
  background: {type: 'color', color: [255, 255, 255]}
});
bridge.create('$box', 'tabris.Composite', {
  parent: '$page',
  layoutData: {left: 16, top: 16, right: 16, height: 96},
  background: {type: 'color', color: [0, 150, 136]}
});
bridge.create('$button', 'tabris.Button', {
  parent: '$page',
  layoutData: {left: 16, top: ['$box', 16]},
  text: 'Say hello'
});

bridge.listen('$page', 'resize', true);
tabris.on('$page', 'resize', function(event) {
  console.log('Page resized to ' + event.bounds[2] + ' x ' + event.bounds[3]);
});
bridge.listen('$button', 'select', true);
tabris.on('$button', 'select', function() {
  console.log('Hello from the button');
});

console.log('Hello from the app');
