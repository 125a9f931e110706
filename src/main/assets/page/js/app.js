// Shared page script: the Global and LocalStorage functions the native code evaluates.
var state = {};
function show(name, value) {
  state[name] = value;
  var out = document.getElementById('out');
  if (out) out.textContent = JSON.stringify(state, null, 1);
}
function keep(name) {
  return function (value) { show(name, value === undefined ? true : value); };
}
var Global = {
  setDefaultData: keep('defaultData'),
  setUserData: keep('userData'),
  init: keep('params'),
  onReload: keep('backData'),
  refreshAdRemoteConfig: keep('adConfig'),
  saveUpsell: keep('upsell'),
  networkStateChange: keep('network'),
  onGoogleLoginData: keep('googleLogin'),
  onRightBtnClick: keep('rightBtnClick'),
  onRightBtn2Click: keep('rightBtn2Click'),
  goToMenu: keep('goToMenu'),
  onViewAppear: keep('viewAppear'),
  checkDelivery: keep('delivery'),
  logout: function () { show('userData', null); },
  clearShoppingCartData: function () { LocalStorage.removeItem('shopping_cart_data_list'); },
  onLeftBtnClick: function () {
    sdk.method(JSON.stringify({method: 'back', data: {index: -1}}));
  }
};
var LocalStorage = {
  setItem: function (item) {
    var v = item.value;
    window.localStorage.setItem(item.key, typeof v === 'string' ? v : JSON.stringify(v));
  },
  removeItem: function (key) { window.localStorage.removeItem(key); }
};
