# Generates the binding classes that the data-binding compiler would make from src/main/res/layout*/.
# A layout whose root carries android:tag="layout/NAME_0" gets a data binding (NAME Binding + BindingImpl,
# no variables, like the ones in databinding/); any other layout gets a view binding. Classes already
# written in src/main/java are left alone. Also writes androidx.databinding.DataBinderMapperImpl, which
# DataBindingUtil loads and which hands on to the app's com.talnotec.app.DataBinderMapperImpl.
import os, re, sys, glob
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
PKG = 'com.talnotec.app.databinding'
src, out = sys.argv[1], sys.argv[2]
os.makedirs(os.path.join(out, *PKG.split('.')), exist_ok=True)
os.makedirs(os.path.join(out, 'androidx', 'databinding'), exist_ok=True)
WIDGET = {'View': 'android.view.View', 'ViewStub': 'android.view.ViewStub', 'WebView': 'android.webkit.WebView',
          'SurfaceView': 'android.view.SurfaceView', 'TextureView': 'android.view.TextureView'}


BIND = '''    int id = 0;
    missingId: {
%(finds)s      return new %(name)s((%(rtype)s) rootView%(conv)s);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
'''


def camel(s, upper=False):
    parts = re.split(r'_+', s)
    r = parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])
    return r[:1].upper() + r[1:] if upper else r


def cls_name(layout):
    return camel(layout, True) + 'Binding'


def vtype(tag):
    return tag if '.' in tag else WIDGET.get(tag, 'android.widget.' + tag)


def exists(name):
    return os.path.exists(os.path.join(src, *PKG.split('.'), name + '.java'))


def collect(el, items):
    for ch in el:
        tag = ch.tag
        vid = ch.get(A + 'id')
        if tag == 'include':
            lay = ch.get('layout', '').split('/')[-1]
            if vid:
                items.append((vid.split('/')[-1], PKG + '.' + cls_name(lay), lay))
            continue
        if vid and vid.startswith('@+id/'):
            items.append((vid.split('/')[-1], vtype(tag), None))
        collect(ch, items)


def write(name, text):
    open(os.path.join(out, *PKG.split('.'), name + '.java'), 'w').write(text)


layouts = {}
for path in sorted(glob.glob(os.path.join('src/main/res', 'layout*', '*.xml'))):
    folder = os.path.basename(os.path.dirname(path))
    lay = os.path.basename(path)[:-4]
    root = ET.parse(path).getroot()
    if root.tag == 'merge':
        continue
    layouts.setdefault(lay, []).append((folder, root))

data_layouts = set()
for lay, variants in layouts.items():
    folder, root = variants[0]
    for f, r in variants:
        if f == 'layout':
            folder, root = f, r
    items = []
    if root.get(A + 'id', '').startswith('@+id/'):
        pass
    collect(root, items)
    seen = set()
    items = [i for i in items if not (i[0] in seen or seen.add(i[0]))]
    tag = root.get(A + 'tag', '')
    name = cls_name(lay)
    is_data = tag.startswith('layout')
    rtype = vtype(root.tag)
    if is_data:
        data_layouts.add(lay)
        if not exists(name):
            fields = ''.join('  @NonNull\n  public final %s %s;\n\n' % (t, camel(i)) for i, t, _ in items)
            params = ''.join(', %s %s' % (t, camel(i)) for i, t, _ in items)
            assigns = ''.join('    this.%s = %s;\n' % (camel(i), camel(i)) for i, t, _ in items)
            write(name, '''package %(pkg)s;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.talnotec.app.R;

public abstract class %(name)s extends ViewDataBinding {
%(fields)s  protected %(name)s(Object _bindingComponent, View _root, int _localFieldCount%(params)s) {
    super(_bindingComponent, _root, _localFieldCount);
%(assigns)s  }

  @NonNull
  public static %(name)s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<%(name)s>inflateInternal(inflater, R.layout.%(lay)s, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static %(name)s inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static %(name)s bind(@NonNull View view) {
    return (%(name)s) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.%(lay)s);
  }
}
''' % dict(pkg=PKG, name=name, fields=fields, params=params, assigns=assigns, lay=lay))
        for f, r in variants:
            suffix = ''.join(camel(q, True) for q in f.split('-')[1:])
            impl = name + suffix + 'Impl'
            if exists(impl):
                continue
            puts = ''.join('        sViewsWithIds.put(R.id.%s, %d);\n' % (i, n + 1) for n, (i, t, _) in enumerate(items))
            args = ''.join('\n            , %s' % ('%s.bind((View) bindings[%d])' % (t, n + 1) if inc else '(%s) bindings[%d]' % (t, n + 1))
                           for n, (i, t, inc) in enumerate(items))
            write(impl, '''package %(pkg)s;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.talnotec.app.R;

public class %(impl)s extends %(name)s {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
%(puts)s    }
    private long mDirtyFlags = 0xffffffffffffffffL;

    public %(impl)s(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, %(count)d, sIncludes, sViewsWithIds));
    }

    private %(impl)s(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0%(args)s
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
''' % dict(pkg=PKG, impl=impl, name=name, puts=puts, count=len(items) + 1, args=args))
    elif not exists(name):
        fields = ''.join('  @NonNull\n  public final %s %s;\n\n' % (t, camel(i)) for i, t, _ in items)
        params = ''.join(', @NonNull %s %s' % (t, camel(i)) for i, t, _ in items)
        assigns = ''.join('    this.%s = %s;\n' % (camel(i), camel(i)) for i, t, _ in items)
        finds = ''.join(
            ('      id = R.id.%s;\n      View %s_ = ViewBindings.findChildViewById(rootView, id);\n'
             '      if (%s_ == null) {\n        break missingId;\n      }\n' % (i, camel(i), camel(i)))
            for i, t, _ in items)
        conv = ''.join(', %s' % ('%s.bind(%s_)' % (t, camel(i)) if inc else '(%s) %s_' % (t, camel(i))) for i, t, inc in items)
        write(name, '''package %(pkg)s;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.talnotec.app.R;

public final class %(name)s implements ViewBinding {
  @NonNull
  private final %(rtype)s rootView;

%(fields)s  private %(name)s(@NonNull %(rtype)s rootView%(params)s) {
    this.rootView = rootView;
%(assigns)s  }

  @Override
  @NonNull
  public %(rtype)s getRoot() {
    return rootView;
  }

  @NonNull
  public static %(name)s inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static %(name)s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.%(lay)s, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static %(name)s bind(@NonNull View rootView) {
%(body)s  }
}
''' % dict(pkg=PKG, name=name, rtype=rtype, fields=fields, params=params, assigns=assigns, lay=lay,
           body=(BIND % dict(finds=finds, name=name, rtype=rtype, conv=conv)) if finds else
           '    return new %s((%s) rootView);\n' % (name, rtype)))

open(os.path.join(out, 'androidx', 'databinding', 'DataBinderMapperImpl.java'), 'w').write('''package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.talnotec.app.DataBinderMapperImpl());
  }
}
''')
