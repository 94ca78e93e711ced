package isc.app.autocareplus;

// NewCallActivity declares a field of this type and never uses it.
class SelectedTestAdopter {
}
